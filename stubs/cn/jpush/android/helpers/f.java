// Stand-in for a JPush SDK notification-parsing helper (not served); parses nothing.
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.util.Logger;

public class f {
	public static cn.jpush.android.data.a a(Context context, String content, String appKey, String msgId, String title) {
		return null;
	}

	public static void a(Context context, cn.jpush.android.data.a notification) {
		Logger.debug("f", "a");
	}

	public static boolean a(String packageName, String version, Context context) {
		return false;
	}
}
