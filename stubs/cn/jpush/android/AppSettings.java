// Stand-in for the JPush SDK's settings store (not served); keeps the values in memory.
package cn.jpush.android;

import android.content.Context;

public class AppSettings {
	public static String registrationId;
	public static String tagList;
	public static String alias;
	public static boolean pushEnabled = true;
	public static int serviceState;
	public static int notificationLimit = 5;
	public static int heartbeatInterval = 290;

	public static String getRegistrationId() {
		return registrationId;
	}

	public static void clearRegistrationId() {
		registrationId = null;
	}

	public static int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public static void setPushEnabled(Context context, boolean enabled) {
		pushEnabled = enabled;
	}

	public static void setServiceState(Context context, int state) {
		serviceState = state;
	}

	public static void setAppInfo(Context context, String appName, String packageName) {
	}

	public static void setNotificationLimit(Context context, int limit) {
		notificationLimit = limit;
	}

	public static int getNotificationLimit(Context context) {
		return notificationLimit;
	}

	public static void setTagList(Context context, String tags) {
		tagList = tags;
	}

	public static void setAlias(Context context, String value) {
		alias = value;
	}

	public static long getUid() {
		return 0L;
	}

	public static int getSid() {
		return 0;
	}

	public static long getLastTimestamp() {
		return 0L;
	}

	public static int getLoginState(Context context) {
		return 0;
	}

	public static boolean isAlarmCheckDue() {
		return false;
	}

	public static boolean isCounterUploadDue() {
		return false;
	}

	public static boolean isTagSyncAllowed(Context context) {
		return false;
	}

	public static boolean isTagSyncDue() {
		return false;
	}

	public static boolean isDispatchDue() {
		return false;
	}

	public static boolean isReportDue(Context context) {
		return false;
	}
}
