// Stand-in for JPush's Android client API (not served); keeps what the app sets and answers locally, no JPush server.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.AppConfig;
import cn.jpush.android.AppSettings;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.service.LocalNotificationManager;
import cn.jpush.android.service.PushService;
import cn.jpush.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	// Held state: push days and hours last set, message ids reported opened.
	public static Set<Integer> pushDays;
	public static int pushStartHour;
	public static int pushEndHour;
	public static final List<String> openedMessageIds = new ArrayList<String>();

	// Registers once (an id made here stands for the server's) and starts the push service.
	public static void init(Context context) {
		if (StringUtils.isEmpty(AppSettings.getRegistrationId())) {
			AppSettings.registrationId = UUID.randomUUID().toString().replace("-", "");
			Intent reg = new Intent(ACTION_REGISTRATION_ID);
			reg.addCategory(context.getPackageName());
			reg.setPackage(context.getPackageName());
			reg.putExtra(EXTRA_REGISTRATION_ID, AppSettings.registrationId);
			context.sendBroadcast(reg);
		}
		context.startService(new Intent(context, PushService.class));
	}

	public static void stopPush(Context context) {
		AppSettings.setPushEnabled(context, false);
		context.stopService(new Intent(context, PushService.class));
	}

	public static void resumePush(Context context) {
		AppSettings.setPushEnabled(context, true);
		context.startService(new Intent(context, PushService.class));
	}

	/**
	 * This and setAlias call back at once with code 0 and store the values unchecked; JPush
	 * answers later, once its server replies, and may return an error code.
	 */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		AppSettings.setTagList(context, TextUtils.join(",", tags));
		callback.gotResult(0, null, tags);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		AppSettings.setAlias(context, alias);
		callback.gotResult(0, alias, null);
	}

	/**
	 * Only records the values; JPush uses them to hold back notifications outside these days and
	 * hours.
	 */
	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		pushDays = days;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		LocalNotificationManager.getInstance(context).add(context, notification);
	}

	public static void removeLocalNotification(Context context, long notificationId) {
		LocalNotificationManager.getInstance(context).remove(context, notificationId);
	}

	public static void clearLocalNotifications(Context context) {
		LocalNotificationManager.getInstance(context).clear(context);
	}

	public static boolean getConnectionState(Context context) {
		return ConnectingHelper.state == ConnectionState.CONNECTED;
	}

	public static void onResume(Context context) {
		AppConfig.appForeground = true;
	}

	public static void onPause(Context context) {
		AppConfig.appForeground = false;
	}

	public static String getRegistrationID(Context context) {
		String id = AppSettings.getRegistrationId();
		return id == null ? "" : id;
	}

	/**
	 * Only records the id; JPush reports the open to its server.
	 */
	public static void reportNotificationOpened(Context context, String msgId) {
		openedMessageIds.add(msgId);
	}
}
