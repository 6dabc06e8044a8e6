/*
 * Handles broadcasts from the JPush library and dispatches on the intent action. Registration,
 * custom-message, received-notification and rich-push actions are only logged. An opened
 * notification is reported back to JPush and brings the app's launch activity to the front.
 */
package com.obvifen.x3dgame.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushReceiver extends BroadcastReceiver {
	 private static final String TAG = "JPush";
 
	 @Override
	 public void onReceive(Context context, Intent intent) {
	 // Which extra matters depends on the action: the registration id, the message text, the
	 // message id or the rich-push payload.
	 Bundle bundle = intent.getExtras();
	 Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction());
	 if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
	 {
	 String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
	 Log.d(TAG, "[JPushReceiver] \u93ba\u30e6\u6579Registration Id : " + regId);
	 }
	 else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
	 {
	 Log.d(TAG, "[JPushReceiver] \u93ba\u30e6\u6579\u9352\u7248\u5e39\u95ab\u4f77\u7b05\u93c9\u30e7\u6b91\u9477\ue044\u757e\u6d94\u590b\u79f7\u93ad\ufffd: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	 }
	 else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
	 {
	 Log.d(TAG, "[JPushReceiver] \u93ba\u30e6\u6579\u9352\u7248\u5e39\u95ab\u4f77\u7b05\u93c9\u30e7\u6b91\u95ab\u6c31\u7161");
	 }
	 else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
	 {
	 Log.d(TAG, "[JPushReceiver] \u9422\u3126\u57db\u9410\u7470\u56ae\u93b5\u64b3\u7d11\u6d5c\u55db\ufffd\u6c31\u7161");
	 
	 // Reports the open to JPush with the message id, so the library can count it against that
	 // message.
	 JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

	 // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one.
	 // SINGLE_TOP reuses the launch activity if it is already on top rather than creating a second
	 // instance.
	 Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	 launch.addCategory(Intent.CATEGORY_LAUNCHER);
	 launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	 context.startActivity(launch);
	 }
	 else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
	 {
	 Log.d(TAG, "[JPushReceiver] \u9422\u3126\u57db\u93c0\u8dfa\u57cc\u9352\u765bICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	 }
	 else
	 {
	 	// Any other action is logged and otherwise ignored.
	 	Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
	 }
	 }
	 }
