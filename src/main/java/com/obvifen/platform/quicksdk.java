/*
 * Adapts the game's platform interface to the data SDK. Construction registers the SDK callbacks,
 * initialises the SDK, and then forwards activity lifecycle calls to it. A successful login builds
 * a combined uid from the channel type and the channel user id and hands it to PlatformHelper.
 * Logout and account switch both report back through PlatformHelper.logoutCallback. Role details
 * arrive piecemeal through _QdsetUserInfo and keyed _QdSendStatistic calls and are kept in fields.
 * They are sent to the SDK once creation time, role name and server name are all known, and
 * payments combine the per-call order data with those stored role fields.
 */
package com.obvifen.platform;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.datasdk.DataSdk;
import com.datasdk.Extend;
import com.datasdk.Payment;
import com.datasdk.Sdk;
import com.datasdk.User;
import com.datasdk.entity.GameRoleInfo;
import com.datasdk.entity.OrderInfo;
import com.datasdk.entity.UserInfo;
import com.datasdk.notifier.ExitNotifier;
import com.datasdk.notifier.InitNotifier;
import com.datasdk.notifier.LoginNotifier;
import com.datasdk.notifier.LogoutNotifier;
import com.datasdk.notifier.PayNotifier;
import com.datasdk.notifier.SwitchAccountNotifier;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Session and role state live in instance fields shared by the notifier callbacks and the platform
 * methods. Every SDK call goes through the one activity given to the constructor.
 */
public class quicksdk extends IQdSDKAbstract {
	/**
	 * Used by every SDK call, by the exit dialog and by the final finish().
	 */
	private Activity curcontext;
	private String userId;
	private String token;
	/**
	 * Combined id "<channelType>_<channel uid>" that is sent to the game on login.
	 */
	private String muid;
	private String username;
	private String channelId;

	private String serverid;
	private String rolelv;
	private String serverName;
	private String rolename;
	private String rolepartyname = "无";
	private String rolecreatetime;
	private String rolediamondnum;
	private String roleviplevel;
	/**
	 * Kept as text. The value "true" marks the next role report as a creation and is reset after
	 * that report.
	 */
	private String iscreaterole = "false";
	private String curtype;

	/**
	 * Initialisation runs at once, so creating the object also registers the callbacks and starts
	 * the SDK.
	 */
	public quicksdk(Activity activity) {
		_Qdinit(activity);
	}

	/**
	 * 登陆验证
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void logincheck() throws UnsupportedEncodingException {

		// Reports result 1 with empty alert texts and a single key/value pair, uid → muid. muid
		// must already have been set by the login callback.
		String[] paramsArray = new String[2];
		int result = 1;
		String alertTitle = "";
		String alertContent = "";
		paramsArray[0] = "uid";
		paramsArray[1] = muid;
		PlatformHelper.loginResult(result, alertTitle, alertContent,
				"", paramsArray);
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	public void _QdSendStatistic(int key, String value) {

		// Keys 10, 11, 1, 12, 13 and 14 only store a field. Key 15 stores the creation flag and
		// falls into 16, which records the report type and then tries to send the role info.
		switch (key) {
		case 10:
			rolename = value;
			break;
		case 11:
			serverid = value;
			break;
		case 1:
			rolelv = value;
			break;
		case 12:
			rolecreatetime = value;
			break;
		case 13:
			rolediamondnum = value;
			break;
		case 14:
			roleviplevel = value;
			break;
		case 15:
			iscreaterole = value;
			// 继续执行 case 16，上报角色信息
		case 16:
			curtype = value;

			// Role info is sent only when creation time (key 12), role name (key 10 or
			// _QdsetUserInfo) and a server name other than "undefine" are all present. serverName
			// is set only by _QdsetUserInfo, so nothing is reported before that call.
			if ((rolecreatetime != null) && !rolecreatetime.isEmpty()
					&& (rolename != null) && !rolename.isEmpty()
					&& (serverName != null)	&& !serverName.equals("undefine")) {
				GameRoleInfo myInfo = new GameRoleInfo();
				myInfo.setServerID(serverid);
				myInfo.setServerName(serverName);
				myInfo.setGameRoleName(rolename);
				// The channel uid from login serves as the role id, so a report made before login
				// carries null.
				myInfo.setGameRoleID(userId);
				myInfo.setGameBalance(rolediamondnum);
				myInfo.setVipLevel(roleviplevel);
				myInfo.setGameRoleLevel(rolelv);
				myInfo.setPartyName("无帮派");
				myInfo.setRoleCreateTime(rolecreatetime);
				myInfo.setPartyId("0");
				myInfo.setGameRoleGender("男");
				myInfo.setGameRolePower("0");//角色战斗力
				myInfo.setPartyRoleId("0");
				myInfo.setPartyRoleName("无");
				myInfo.setProfessionId("0");
				myInfo.setProfession("0");
				myInfo.setFriendlist("无");//设置好友关系
				
				// Creation wins over level-up. After a key 15 call with "true", the role is
				// reported with the first flag set and the flag is cleared, so later reports are
				// plain updates. A key 16 call with "levelup" sets the second flag. Anything else,
				// including a key 15 call with "false", sends both flags false.
				if(iscreaterole.equals("true")){
					User.getInstance().setGameRoleInfo(curcontext, myInfo, true,false);
					iscreaterole = "false";
				}else if(curtype.equals("levelup")){
					User.getInstance().setGameRoleInfo(curcontext, myInfo, false,true);
				}else{
					User.getInstance().setGameRoleInfo(curcontext, myInfo, false,false);
				}
			}	
			break;

		}
	}

	/**
	 * sdk 退出
	 */
	@Override
	public void _QddoSdkQuit(Runnable exitngcallback) {
		// Exit is left to the SDK, which finishes in one of the ExitNotifier callbacks registered
		// in initQkNotifiers.
		Sdk.getInstance().exit(curcontext);
	}

	@Override
	public void _Qdexit() {
		Sdk.getInstance().exit(curcontext);
	}

	@Override
	public String _QdgetChannelId() {
		// Null until the first successful login fills it in.
		return channelId;
	}

	@Override
	public String _QdgetError(String errorcode) {
		return null;
	}

	@Override
	public int _QdgetLoginState(String p) {
		return 0;
	}

	/**
	 * 获取appid方法
	 * 
	 */
	@Override
	public String _QdgetPlatformAppId() {
		return PlatformConfig.appid;
	}

	@Override
	public void _Qdinit(Activity activity) {
		this.curcontext = activity;

		DataSdk.getInstance().setIsLandScape(true);

		// Notifiers are registered before init and onCreate, so they are in place for any callback
		// the SDK raises from init onward.
		initQkNotifiers();
		/**
		 * sdk初始化
		 */
		Sdk.getInstance().init(this.curcontext, PlatformConfig.appid, PlatformConfig.appkey);

		/**
		 * 对应onCreate方法
		 */
		Sdk.getInstance().onCreate(curcontext);

	}

	@Override
	public boolean _QdisSdkQuit() {

		return true;
	}

	@Override
	public void _Qdlogin(String username, String pw, String ext, Object cb) {

	}

	/**
	 * 登出
	 */
	@Override
	public void _Qdlogout(String sign) {

		// A successful logout arrives in the LogoutNotifier, which calls
		// PlatformHelper.logoutCallback.
		User.getInstance().logout(curcontext);
	}

	/**
	 * 对应OnActivityResult方法
	 */
	@Override
	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(curcontext, requestCode, resultCode,data);

	}

	/**
	 * 对应OnDestory 方法
	 */
	@Override
	public void _QdonDestory() {
		Sdk.getInstance().onDestroy(curcontext);
	}

	/**
	 * 对应NewIntent 方法
	 */
	@Override
	public void _QdonNewIntent(Intent intent) {
		Sdk.getInstance().onNewIntent(intent);
	}

	/**
	 * 对应onPause方法
	 */
	@Override
	public void _QdonPause() {
		Sdk.getInstance().onPause(curcontext);
	}

	/**
	 * 对应onRestart 方法
	 */
	@Override
	public void _QdonRestart() {
		Sdk.getInstance().onRestart(curcontext);
	}

	/**
	 * 对应onResume方法
	 */
	@Override
	public void _QdonResume() {
		Sdk.getInstance().onResume(curcontext);
	}

	/**
	 * 对应onStart 方法
	 */
	@Override
	public void _QdonStart() {
		Sdk.getInstance().onStart(curcontext);
	}

	/**
	 * 对应onStop方法
	 */
	@Override
	public void _QdonStop() {
		Sdk.getInstance().onStop(curcontext);
	}

	/**
	 * 打开登陆界面
	 */
	@Override
	public void _QdopenLogin() {
		// The result arrives later in the LoginNotifier registered in initQkNotifiers.
		User.getInstance().login(curcontext);
	}

	@Override
	public void _QdopenPay(int indexid, int cnt, int gold, int price,
			int paytype, int itemtype, String desc, String addstr,
			String servername, String itemunit, float discount, String accid,
			String orderid, String typename, String payparam, String callback) {

		// Current time in milliseconds. It is used as the role creation time in the payment's role
		// info instead of the stored rolecreatetime.
		String createTime = Long.toString(new Date().getTime());

		// The amount is taken from gold, not price, and the count is fixed at 1 whatever cnt is.
		// The merchant order id also goes out as the pass-through extras.
		OrderInfo orderInfo = new OrderInfo();
		// 物品金额
		orderInfo.setAmount(gold);
		// 商户订单号
		orderInfo.setCpOrderID(orderid);
		// 购买个数
		orderInfo.setCount(1);
		// 透传字段
		orderInfo.setExtrasParams(orderid);
		// 商品ID
		orderInfo.setGoodsID(indexid+"");
		// 商品名称
		if (indexid == 9||indexid == 11){
			// Items 9 and 11 are named by gold amount plus "基金", so gold 30 gives "30基金". Other
			// items join count and unit, so cnt 60 with unit "x" gives "60x".
			orderInfo.setGoodsName(gold+"基金");
		}else{
		orderInfo.setGoodsName(cnt+itemunit);
		}

		// The role name is set from accid. Level, VIP level and balance come from fields filled by
		// earlier _QdSendStatistic or _QdsetUserInfo calls and stay null if none arrived.
		GameRoleInfo roleinfo = new GameRoleInfo();
		roleinfo.setServerID(serverid);
		// 角色所在服务器的名称
		roleinfo.setServerName(servername);
		// 角色名称
		roleinfo.setGameRoleName(accid);
		// 角色等级
		roleinfo.setGameRoleLevel(rolelv);// 自己的值
		// 游戏内角色id
		roleinfo.setGameRoleID(userId);
		// vip等级
		roleinfo.setVipLevel(roleviplevel); //自己的值
		// 游戏币余额
		roleinfo.setGameBalance(rolediamondnum); // 自己的值
		// 工会、帮派、部族等
		roleinfo.setPartyName("无");
		// 设置角色创建时间
		roleinfo.setRoleCreateTime(createTime);

		// 调用sdk支付接口，
		Payment.getInstance().pay(curcontext, orderInfo, roleinfo);

	}

	/**
	 * 打开用户界面
	 */
	@Override
	public void _QdopenUserPanel() {

	}

    @Override
    public void _QdopenYYBLogin(int type) {

    }

	@Override
	public void _QdplayAnimation() {

	}

    @Override
    public void _QdCallSdkFuncFromLua(int funcIndex, String callBackName, int extraInfo) {

    }

    @Override
	public void _QdsetUserInfo(int userLevel, int svrid, int fpid,
			String svrip, String roleid, String svrname, String name,
			int level, String mactype) {

		// Numeric ids and the level are stored as text. These fields feed both role reports and
		// payments.
		serverid = svrid+"";
		serverName = svrname;
		rolename = name;
		rolelv = level+"";
	}

	@Override
	public void _QdshowDialog(String title, String content) {

	}

	/**
	 * 添加回调接口
	 */
	void initQkNotifiers() {
		DataSdk.getInstance().setInitNotifier(new InitNotifier() {

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				/**
				 * sdk初始化失败
				 */


			}

			@Override
			public void onSuccess() {
				/**
				 * sdk初始化成功
				 */

			}
		});

		DataSdk.getInstance().setLoginNotifier(new LoginNotifier() {

			@Override
			public void onCancel() {
				/**
				 * sdk登陆取消
				 */


			}

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				/**
				 * sdk登陆失败
				 */


			}

			@Override
			public void onSuccess(UserInfo userInfo) {
				/**
				 * sdk登陆成功
				 */

				channelId = Extend.getInstance().getChannelType() + ""; //渠道类型
				username = userInfo.getUserName();
				// channelUid
				userId = userInfo.getUID();
				// channelToken
				token = userInfo.getToken();
				// For example, channel type 12 and uid "9876" give "12_9876", which logincheck
				// then sends to the game as uid.
				muid= channelId+"_"+userId;  //处理后的值给uid
				// logincheck declares UnsupportedEncodingException, hence this catch. If it is
				// thrown, only the stack trace is printed and no login result reaches the game.
				try {
					logincheck();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		DataSdk.getInstance().setLogoutNotifier(new LogoutNotifier() {

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				/**
				 * sdk登出失败
				 */
			}

			@Override
			public void onSuccess() {
				/**
				 * sdk登出成功
				 */

				PlatformHelper.logoutCallback();

			}

		});

		DataSdk.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				/**
				 * sdk切换失败
				 */


			}

			// A successful switch is reported to the game as a logout, the same path a normal
			// logout takes.
			@Override
			public void onSuccess(UserInfo uinfo) {
				/**
				 * sdk切换成功
				 */

				PlatformHelper.logoutCallback();
			}

			@Override
			public void onCancel() {
				/**
				 * 切换中途取消操作
				 */

			}
		});

		DataSdk.getInstance().setPayNotifier(new PayNotifier() {

			@Override
			public void onCancel(String orderID) {
				/**
				 * sdk支付取消
				 */

			}

			@Override
			public void onFailed(String orderID, String errorCode, String errorMsg) {
				/**
				 * sdk支付失败
				 */

			}

			@Override
			public void onSuccess(String orderID, String accountNo, String payChannel) {
				/**
				 * sdk支付成功
				 */

			}
		});

		DataSdk.getInstance().setExitNotifier(new ExitNotifier() {

			@Override
			public void onNoExiterProvide() {

                // Builds a confirm dialog on the stored activity. Confirm tells Unity's GameMain
                // object to quit and then ends the process. Cancel calls the script function
                // "test" and closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(curcontext);
                builder.setMessage("是否确认退出游戏？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.e("x3dgame", "GameMain -- > QuitGame");
                                // The message is sent just before System.exit ends the process.
                                UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                                System.exit(0);
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PlatformInterfaceManager.Instance().CallScriptFuncByString("test",null);
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
			}

			@Override
			public void onSDKExit() {
                // Finishes the activity, then ends the process with both System.exit and
                // killProcess.
                curcontext.finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
}
