/*
 * Declares every call the game makes into a channel SDK as an abstract method, so each channel
 * supplies one subclass and callers stay channel-neutral. The calls cover login and account,
 * payment, role and statistics reports, dialogs and queries, quitting, and forwarding of the
 * activity lifecycle.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * The channel SDK as PlatformHelper drives it. One subclass per channel adapts these calls to that
 * channel's own SDK.
 */
public abstract class IQdSDKAbstract {
	public abstract void _Qdinit(Activity activity);
	public abstract void _Qdlogin(String username, String pw, String ext, Object cb);
	public abstract void _QdopenLogin();
	public abstract void _QdopenYYBLogin(int type);
	public abstract void _Qdlogout(String sign);
	public abstract void _QdopenUserPanel();
	/**
	 * The arguments arrive in this fixed positional order, and a subclass maps each one onto its
	 * own SDK's order fields.
	 */
	public abstract void _QdopenPay(int indexid, int cnt, int gold, int price,
			int paytype, int itemtype, String desc, String addstr,
			String servername, String itemunit, float discount, String accid,
			String orderid, String typename, String payparam, String callback);
	public abstract void _QdsetUserInfo(int userLevel, int svrid, int fpid,
			String svrip, String roleid, String svrname, String name,
			int level, String mactype);
	public abstract void _QdSendStatistic(int key, String value);
	public abstract void _QdCallSdkFuncFromLua(int funcIndex, String callBackName, int extraInfo);
	public abstract void _QdshowDialog(String title, String content);
	public abstract void _QdplayAnimation();
	public abstract String _QdgetChannelId();
	public abstract String _QdgetPlatformAppId();
	public abstract int _QdgetLoginState(String p);
	public abstract String _QdgetError(String errorcode);
	public abstract boolean _QdisSdkQuit();
	public abstract void _QddoSdkQuit(Runnable exitngcallback);
	public abstract void _Qdexit();
	/**
	 * These hooks mirror the Activity lifecycle callbacks one to one, together with onNewIntent
	 * and onActivityResult below, for SDKs that must follow the game activity.
	 */
	public abstract void _QdonStart();
	public abstract void _QdonRestart();
	public abstract void _QdonResume();
	public abstract void _QdonPause();
	public abstract void _QdonStop();
	public abstract void _QdonDestory();
	public abstract void _QdonNewIntent(Intent intent);
	public abstract void _QdonActivityResult(int requestCode, int resultCode, Intent data);
}
