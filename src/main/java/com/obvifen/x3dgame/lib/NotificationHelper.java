/*
 * Schedules, cancels and posts local notifications. scheduleNotification packs title, message and
 * sound into an intent for this service and sets a one-shot wake-up alarm keyed by identify; when
 * it fires, onStartCommand builds the notification and posts it under the same identify.
 * sScheduled tracks pending identifies so that unscheduleAllNotifications can cancel them, and
 * init must run before any static call because they all use sContext.
 */
package com.obvifen.x3dgame.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications scheduled by the game. Each one is an AlarmManager alarm that starts this
 * service, which then posts the notification.
 */
public class NotificationHelper extends Service {
	private static Context sContext = null;
	/**
	 * Identifies whose alarms were set here and have neither fired nor been cancelled; a repeated
	 * identify is held once.
	 */
	private static final Set<Integer> sScheduled = new HashSet<Integer>();
	private static ServiceConnection sConnection = null;

	public static void init(Context context) {
		sContext = context;
	}

	/**
	 * identify is the request code, so each identify gets its own PendingIntent;
	 * FLAG_UPDATE_CURRENT swaps in the newest extras when one already exists.
	 */
	private static PendingIntent alarmIntent(int identify, Intent intent) {
		return PendingIntent.getService(sContext, identify, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void scheduleNotification(int identify, int delayInMinutes, String title, String message, int sound) {
		Intent intent = new Intent(sContext, NotificationHelper.class);
		intent.putExtra("identify", identify);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("sound", sound);
		AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		// Example: a delay of 5 minutes fires 300000 ms after now. Scheduling the same identify
		// again replaces the earlier alarm, because the PendingIntent is the same.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMinutes * 60 * 1000L, alarmIntent(identify, intent));
		sScheduled.add(identify);
	}

	public static void unscheduleNotification(int identify) {
		AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		// The intent carries no extras, but PendingIntent matching ignores extras, so the same
		// component and request code still find the scheduled alarm.
		am.cancel(alarmIntent(identify, new Intent(sContext, NotificationHelper.class)));
		sScheduled.remove(identify);
	}

	public static void unscheduleAllNotifications() {
		// Iterates over a copy because unscheduleNotification removes from sScheduled.
		for (Integer identify : new HashSet<Integer>(sScheduled)) {
			unscheduleNotification(identify);
		}
	}

	/**
	 * Binds the notification service so that it is running before the first alarm fires.
	 */
	public static void readyForNotificationService() {
		if (sConnection == null) {
			sConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};
			sContext.bindService(new Intent(sContext, NotificationHelper.class), sConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void unbindService() {
		if (sConnection != null) {
			sContext.unbindService(sConnection);
			sConnection = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("identify")) {
			int identify = intent.getIntExtra("identify", 0);
			sScheduled.remove(identify);
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("message"))
					.setContentIntent(PendingIntent.getActivity(this, identify, launch, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true);
			if (intent.getIntExtra("sound", 0) != 0) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(identify, builder.build());
		}
		// Stops only if no later start has arrived, and a binding made by
		// readyForNotificationService keeps the service alive anyway.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
