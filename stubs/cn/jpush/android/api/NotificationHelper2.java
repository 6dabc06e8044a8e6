// Stand-in for the JPush SDK's notification helper (not served); shows and cancels notifications through NotificationManager.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.util.Logger;

public class NotificationHelper2 {
	private static final String TAG = "NotificationHelper2";

	// A click is delivered to the app's receiver as a notification-opened broadcast with the id as message id.
	public static void showNotification(Context context, JPushLocalNotification n) {
		int id = (int) n.getNotificationId();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(context.getPackageName());
		opened.setPackage(context.getPackageName());
		opened.putExtra(JPushInterface.EXTRA_MSG_ID, String.valueOf(n.getNotificationId()));
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(n.getTitle()).setContentText(n.getContent())
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public static void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void showNotification(Context context) {
		Logger.debug(TAG, "showNotification");
	}

	public static void cancelOldest(Context context, int count) {
		Logger.debug(TAG, "cancelOldest " + count);
	}

	public static void updateNotification(Context context, DownloadTask task, int state) {
		Logger.debug(TAG, "updateNotification " + state);
	}

	public static DialogInterface.OnClickListener createDialogListener(int callback) {
		return null;
	}
}
