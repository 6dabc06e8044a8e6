/*
 * Wraps MiPushClient through the context stored by init. initMipush reads an app id and token from
 * the application's manifest meta-data, strips a fixed prefix and registers with them. The other
 * methods forward alias, user-account, pause, resume, unregister and accept-time calls, most with
 * null as the last argument.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushHelper {

	 protected static final String TAG ="MiPush"; 
	 private static  Context sContext = null;
	 /**
	  * Set only by initMipush; they stay null if the meta-data cannot be read.
	  */
	 private static String  MiPush_AppID = null;
	 private static String  MiPush_Token = null;
	 
	public static void init(Context context) {
			sContext = context;
		}
	
	public static void initMipush(){
		ApplicationInfo appInfo = null;
		try {
		appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
		// Both values are read as strings under MIPUSH_APPID and MIPUSH_TOKEN. A stored value of
		// "Obvifen_123" becomes "123" after the prefix is removed below.
		MiPush_AppID = appInfo.metaData.getString("MIPUSH_APPID");
		MiPush_Token = appInfo.metaData.getString("MIPUSH_TOKEN");
		
		// Strip the prefix that keeps the manifest values from being read as numbers
		if (MiPush_AppID.startsWith("Obvifen_"))
			MiPush_AppID = MiPush_AppID.substring("Obvifen_".length());
		if (MiPush_Token.startsWith("Obvifen_"))
			MiPush_Token = MiPush_Token.substring("Obvifen_".length());
		} catch (PackageManager.NameNotFoundException e) {
		Log.e(TAG, "Can't Read the appid and token from mainfest");
		e.printStackTrace();

		}
		// Runs even after NameNotFoundException, in which case the id and token are still null.
		MiPushClient.registerPush(sContext, MiPush_AppID, MiPush_Token);	
	}
	
	public static void setAlias(String s){
		MiPushClient.setAlias(sContext, s, null);
	}
	
	public static void unSetAlias(String s){
		MiPushClient.unsetAlias(sContext, s, null);
	}
	
	public static void pauseMipush(){
		MiPushClient.pausePush(sContext, null);
	}
	
	public static void resumeMipush(){
		MiPushClient.resumePush(sContext, null);
	}
	
	public static void closeMipush(){
		MiPushClient.unregisterPush(sContext);
	}
	
	/**
	 * Passes the start and end hour and minute of the accept-time window to MiPushClient
	 * unchanged.
	 */
	public static void SetAcceptTime(int startHour,int startMin,int endHour,int endMin){
		MiPushClient.setAcceptTime(sContext, startHour, startMin, endHour, endMin, null);
	}
	
	public static void setUserAccount(String s){
		MiPushClient.setUserAccount(sContext, s, null);
	}
	
	public static void unSetUserAccount(String s){
		MiPushClient.unsetUserAccount(sContext, s, null);
	}
	
	/**
	 * Also logs the id at error level before returning it.
	 */
	public static String getRegID(){
		String regid = MiPushClient.getRegId(sContext);
		Log.e("MipushHelper", "regid = " + regid);
		return regid;
	}
}
