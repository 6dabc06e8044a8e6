// Stand-in for the Xiaomi push client's MiPushClient (not served); keeps what the app registers and sets, no Xiaomi server.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
	// Held state, readable by tests.
	public static String appId;
	public static String appToken;
	public static String regId;
	public static String alias;
	public static String userAccount;
	public static int[] acceptTime;
	public static boolean paused;

	// The registration id made here stands for the one Xiaomi's server gives; kept until unregisterPush.
	public static void registerPush(Context context, String appId, String appToken) {
		MiPushClient.appId = appId;
		MiPushClient.appToken = appToken;
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static void unregisterPush(Context context) {
		regId = null;
	}

	public static String getRegId(Context context) {
		return regId;
	}

	public static void setAlias(Context context, String alias, String category) {
		// The push SDK hands aliases and accounts to Xiaomi's server and reports back through a
		// receiver; here they are only stored.
		MiPushClient.alias = alias;
	}

	public static void unsetAlias(Context context, String alias, String category) {
		if (alias != null && alias.equals(MiPushClient.alias)) {
			MiPushClient.alias = null;
		}
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		MiPushClient.userAccount = userAccount;
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		if (userAccount != null && userAccount.equals(MiPushClient.userAccount)) {
			MiPushClient.userAccount = null;
		}
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		acceptTime = new int[] { startHour, startMin, endHour, endMin };
	}

	public static void pausePush(Context context, String category) {
		// Only a flag here: no messages arrive for it to hold back.
		paused = true;
	}

	public static void resumePush(Context context, String category) {
		paused = false;
	}
}
