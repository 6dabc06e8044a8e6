// Stand-in for the JPush SDK's local notification store (not served); keeps them and sets an AlarmManager alarm for each.
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationHelper2;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalNotificationManager {
	static final String EXTRA_ID = "id";
	private static LocalNotificationManager instance;

	// Kept notifications by id, until shown or removed.
	public final Map<Long, JPushLocalNotification> notifications = new LinkedHashMap<Long, JPushLocalNotification>();

	public static synchronized LocalNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalNotificationManager();
		}
		return instance;
	}

	public synchronized void add(Context context, JPushLocalNotification n) {
		notifications.put(n.getNotificationId(), n);
		alarms(context).set(AlarmManager.RTC_WAKEUP, n.getBroadcastTime(), alarm(context, n.getNotificationId()));
	}

	public synchronized void remove(Context context, long id) {
		notifications.remove(id);
		alarms(context).cancel(alarm(context, id));
		NotificationHelper2.cancelNotification(context, (int) id);
	}

	public synchronized void clear(Context context) {
		for (Long id : new ArrayList<Long>(notifications.keySet())) {
			remove(context, id);
		}
	}

	// Sets the alarms again, for example after the alarms were lost.
	public synchronized void refresh(Context context) {
		for (JPushLocalNotification n : notifications.values()) {
			alarms(context).set(AlarmManager.RTC_WAKEUP, n.getBroadcastTime(), alarm(context, n.getNotificationId()));
		}
	}

	// Called by AlarmReceiver at the broadcast time.
	synchronized void show(Context context, long id) {
		JPushLocalNotification n = notifications.remove(id);
		if (n != null) {
			NotificationHelper2.showNotification(context, n);
		}
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent alarm(Context context, long id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(LocalNotificationManager.class.getName());
		intent.putExtra(EXTRA_ID, id);
		return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
