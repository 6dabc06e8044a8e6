/*
 * Routes game calls to JPushInterface through the context stored by init. initJpush starts the
 * library, and HasInit reports whether it has run. Tags and aliases are checked against a
 * character pattern and, if they pass, are set on the UI thread, with callbacks that only log the
 * response code. Local notifications and push hours are forwarded too, with numeric strings
 * checked before they are parsed.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JpushHelper {

	protected static final String TAG ="jpushHelper"; 
	private static  Context sContext = null;
	/**
	 * Set only by initJpush; stopJpush does not reset it.
	 */
	private static boolean isinit = false;

	
	/**
	 * Starts true, and isQuit only sets it to true again; nothing in this class sets it to false.
	 */
	public static boolean ISQUIT = true;
	
	public static void init(Context context) {
		sContext = context;
		
	}
	
	/**
	 * Both callbacks only log the response code; a failed set is not retried.
	 */
	private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int responseCode, String alias, java.util.Set<String> tags) {
			Log.d(TAG, "set tags " + tags + " : " + responseCode);
		}

		
	};
	
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int responseCode, String alias, java.util.Set<String> tags) {
			Log.d(TAG, "set alias " + alias + " : " + responseCode);
		}

		
	};
	
	public static void initJpush(){
		JPushInterface.init(sContext);
		isinit = true;
	}
	
	public static boolean HasInit(){
		return isinit;
	} 
	public static void stopJpush(){
		JPushInterface.stopPush(sContext);
	}
	
	public static void resumeJpush(){
		JPushInterface.resumePush(sContext);
	}
	
	public static void setTag(String s){
		// Tags come comma-separated. "a,b,a" gives {a,b} in first-seen order, because
		// LinkedHashSet drops repeats. An empty middle part, as in "a,,b", passes the pattern and
		// is added as an empty tag. One invalid part cancels the whole call, so no tag is set.
		final String[] ss = s.split(",");
		final LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String st : ss) {
			if (!isValidTagAndAlias(st)) {
                return;
            }
			set.add(st);
		}
		
		((Activity)sContext).runOnUiThread(new Runnable() {
			public void run() {
				JPushInterface.setTags(sContext, set, mTagsCallback);
			}
		});
	}
	
	private static boolean isValidTagAndAlias(String s) {
		// Allows ASCII letters, digits, underscore, hyphen and one Unicode range. {0,} also
		// accepts the empty string.
		Pattern p = Pattern.compile("^[\u4e2d-\u9fa50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }
	
	public static void setAlias(String s){
		// The empty alias is rejected here, because the pattern alone would accept it.
		if (TextUtils.isEmpty(s)) {
            return;
        }
        if (!isValidTagAndAlias(s)) {
            return;
        }

        ((Activity)sContext).runOnUiThread(new Runnable() {
			public void run() {
				JPushInterface.setAlias(sContext, s, mAliasCallback);
			}
		});
	}
	
	public static void ClearLocalNotification(){
		JPushInterface.clearLocalNotifications(sContext);
	}
	
	public static void RemoveLocalNotificationById(long notificationId){
		JPushInterface.removeLocalNotification(sContext, notificationId);
	}
	
	/**
	 * The id given here is the one RemoveLocalNotificationById takes to cancel this notification;
	 * time goes to setBroadcastTime unchanged.
	 */
	public static void CreateJPushLocalNotification(long _builderID,String _content,String _title,long _id,long time){
		JPushLocalNotification notification = new JPushLocalNotification();
		notification.setBuilderId(_builderID);
		notification.setContent(_content);
		notification.setTitle(_title);
		notification.setNotificationId(_id);
		notification.setBroadcastTime(time);
		JPushInterface.addLocalNotification(sContext, notification);
	}
	
	/**
	 * day is a comma-separated list of day numbers, for example "1,3,5" gives {1,3,5}. Any
	 * non-digit or empty day or time ends the call without changing anything.
	 */
	public static void setPushTime(String day,String time,String time2){
		if (!isNumeric(time) || !isNumeric(time2)) 
			return;
		
		String days[] = day.split(",");
		Set<Integer> daySet = new HashSet<Integer>();
		
		for (String daySt : days) {
			if (isNumeric(daySt))
				daySet.add(Integer.parseInt(daySt));
			else 
				return;
		}
		
		JPushInterface.setPushTime(sContext, daySet, Integer.parseInt(time), Integer.parseInt(time2));
	}
	
	/**
	 * At least one digit, with no sign, so "-1" and "" fail.
	 */
	private static boolean isNumeric(String string) {
	    Pattern pattern = Pattern.compile("[0-9]+");
	    return pattern.matcher(string).matches();
	 }
	
	public static void getConnectState(){
		// The returned connection state is discarded, so this call has no visible result for the
		// caller.
		JPushInterface.getConnectionState(sContext);
	}
	
	public static void jpush_onResume(){
		Log.e("jpush", "jpush_onResume");
		JPushInterface.onResume(sContext);
	}

	public static void jpush_onPause(){
		Log.e("jpush", "jpush_onPause");
		JPushInterface.onPause(sContext);
	}
	
	public static void isQuit(){
		ISQUIT = true;
	}
	
	public static String getRegistationID(){
		String regid = JPushInterface.getRegistrationID(sContext);
		Log.e("Jpush getId", regid);
		return regid;
	}
}
