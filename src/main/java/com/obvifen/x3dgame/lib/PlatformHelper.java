/*
 * Static bridge between the game scripts and a platform SDK object. init stores the
 * IQdSDKAbstract, and each public SDK or activity lifecycle call forwards to its matching _Qd
 * method only once that object is set; before that it does nothing or returns a fixed fallback.
 * Results go back to the engine through PlatformInterfaceManager's CallScriptFunc or a
 * UnitySendMessage to the GameMain object. Callback ids registered by name with SetLuaCallback are
 * kept in a shared static map and read back when a callback is raised.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {
    /**
     * Null until init runs; each forwarding method checks it first, so calls made earlier are
     * silently dropped.
     */
    private static IQdSDKAbstract mSdk = null;
    private static Context mContext = null;
    /**
     * Script callback ids keyed by name; putting the same key again replaces the earlier id.
     */
    private static HashMap<String, Integer> CallbackList = new HashMap<String, Integer>();
    private static final String TAG = PlatformHelper.class.getName();
	
	static public void SetLuaCallback(String key, int callback)
	{
		CallbackList.put(key, Integer.valueOf(callback));
	}
	/**
	 * Other calls here have an effect only after this runs, and calling it again swaps the SDK
	 * used by all later calls.
	 */
	static public void init(IQdSDKAbstract sdk, Context context)
	{
		mSdk = sdk;
		mContext = context;

	}
	
	static public boolean isSdkExit()
	{
		boolean ret = false;
		if(mSdk != null)
		{
			Log.d(TAG, "doSdkQuit");
			ret = mSdk._QdisSdkQuit();
		}
		return ret;
	}
	
	static public void doSdkQuit(Runnable callback)
	{
		if(mSdk != null)
		{
			Log.d(TAG, "doSdkQuit");
			mSdk._QddoSdkQuit(callback);
		}
	}
	static public void openLogin()
	{
		if(mSdk != null)
		{
			mSdk._QdopenLogin();
		}
	}
	static public void login(String userId, String appId, String timeStr, Object param)
	{
		if(mSdk != null)
		{
			mSdk._Qdlogin(userId, appId, timeStr, param);
		}
	}
	
	static public void openUserPanel()
	{
		if(mSdk != null)
		{
			mSdk._QdopenUserPanel();
		}
	}
	
	static public void sendSDKStatistic(int actionType, String actionVal)
	{
		if(mSdk != null)
		{
			mSdk._QdSendStatistic(actionType, actionVal);
		}
	}

	static public void openPay(int roleId,
							   int serverId,
							   int roleLv,
							   int vipLv,
							   int goodType,
							   int sdkPayType,
							   String roleName,
							   String serverName,
							   String orderId,
							   String goodId,
							   float goodPrice,
							   String goodName,
							   String goodCurrency,
							   String extraInfo,
							   String notifyUrl,
							   String reserved)
	{
		if(mSdk != null)
		{
			mSdk._QdopenPay(roleId, serverId, roleLv, vipLv, goodType, sdkPayType,
					roleName, serverName, orderId, goodId, goodPrice,
					goodName, goodCurrency, extraInfo, notifyUrl, reserved);
		}
	}

	static public void openYYBLogin(int loginType) {
		if(mSdk != null) {
			mSdk._QdopenYYBLogin(loginType);
		}
	}
	
	static public String getChannelId()
	{
		if(mSdk != null)
		{
			return mSdk._QdgetChannelId();
		}
		// Before init, callers get this message text in place of a channel id.
		return "[FATAL ERROR] Platform SDK is not inited yet.";
	}
	/**
	 * 获取平台APP ID
	 */
	static public String getPlatformAppId()
	{
		if(mSdk != null)
		{
			return mSdk._QdgetPlatformAppId();
		}
		return "[FATAL ERROR] Platform SDK is not inited yet.";
	}
	
	static public int getLoginState(String str)
	{
		if(mSdk != null)
		{
			return mSdk._QdgetLoginState(str);
		}
		// -3 is returned only in the not-initialised case; other values come from the SDK.
		return -3; 
	}
	
	static public String getError(String str)
	{
		if(mSdk != null)
		{
			return mSdk._QdgetError(str);
		}
		return "[FATAL ERROR] Platform SDK is not inited yet.";
	}
	
	static public void exit()
	{
		if(mSdk != null)
		{
			mSdk._Qdexit();
		}
	}
	
	static public void setUserInfo(int type, 
			   int roleId,
			   int roleLevel,
			   String roleName,
			   String serverName,
			   String partyName,
			   String balance,
			   int vip,
			   String reserved)
				{
					if(mSdk != null)
					{
						mSdk._QdsetUserInfo(type, roleId, roleLevel, roleName, serverName, partyName, balance, vip, reserved);
					}
				}
	
	static public void showDialog(String title, String content)
	{
		if(mSdk != null)
		{
			mSdk._QdshowDialog(title, content);
		}
	}
	
	static public void showExitDialog(String str)
	{
		// Needs a prior SetLuaCallback with key showExitDialog: without it get returns null and
		// unboxing throws NullPointerException. Unlike most methods here, it does not check mSdk.
		PlatformInterfaceManager.Instance().CallScriptFunc(CallbackList.get("showExitDialog").intValue(), str);
		
	}
	
	static public void playAnimation()
	{
		if(mSdk != null)
		{
			mSdk._QdplayAnimation();
		}
	}

	static public void logout(String str)
	{
		if(mSdk != null)
		{
			mSdk._Qdlogout(str);
		}
	}

	static public void callSdkFunc(int funcIndex, String callBackName, int extraInfo)
	{
		if(mSdk != null)
		{
			mSdk._QdCallSdkFuncFromLua(funcIndex, callBackName, extraInfo);
		}
	}
	
	static public void callScriptFunc(int callback, String str) {
		nativeCallScriptFunc(callback, str);
	}
	static private native void nativeCallScriptFunc(int callback, String str);
	
	static public void logoutCallback()
	{
		nativeLogoutCallback();
	}
	// Script callback id 17 handles logout
	static private void nativeLogoutCallback()
	{
		// data is null, and JSONObject.put drops a key whose value is null, so the message carries
		// only the callback id.
		PlatformInterfaceManager.Instance().CallScriptFunc(17, null);
	}


	static public void loginResult(int statusCode, String userId, String token, String nickName, String[] extraInfo) {
		nativeLoginCallback(statusCode, userId, token, nickName, extraInfo);
	}

	static private void nativeLoginCallback(int statusCode, String userId, String token, String nickName, String[] extraInfo) {
		JSONObject jsonObject = new JSONObject();
		try {
			// extraInfo is read as alternating key and value entries, so its length must be even;
			// e.g. {"zone","3","vip","1"} becomes {"zone":"3","vip":"1"}, and a repeated key keeps
			// its last value.
			for (int i = 0; i < extraInfo.length; i+=2) {
				jsonObject.put(extraInfo[i], extraInfo[i+1]);
			}
			// Reached only if every pair was added; a JSONException, such as from a null key,
			// skips this send and is only printed.
			UnityPlayer.UnitySendMessage("GameMain", "LoginResult", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * activity生命周期
	 */
    static public void onNewIntent(Intent intent)
	{
		// Each lifecycle hook below passes its Activity event and arguments through unchanged, and
		// does nothing before init.
		if(mSdk != null)
		{
			mSdk._QdonNewIntent(intent);
		}
	}
	
	static public void onActivityResult(int requestCode, final int resultCode, final Intent data)
	{
		if(mSdk != null)
		{
			mSdk._QdonActivityResult(requestCode, resultCode, data);
		}
	}
	
	static public void onStart()
	{
		if(mSdk != null)
		{
			mSdk._QdonStart();
		}
	}
	
	static public void onPause()
	{
		if(mSdk != null)
		{
			mSdk._QdonPause();
		}
	}
	
	static public void onResume()
	{
		if(mSdk != null)
		{
			mSdk._QdonResume();
		}
	}
	
	static public void onStop()
	{
		if(mSdk != null)
		{
			mSdk._QdonStop();
		}
	}
	
	static public void onRestart()
	{
		if(mSdk != null)
		{
			mSdk._QdonRestart();
		}
	}
	
	static public void onDestory()
	{
		if(mSdk != null)
		{
			mSdk._QdonDestory();
		}
	}
}
