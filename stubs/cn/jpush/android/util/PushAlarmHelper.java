// Stand-in for a JPush SDK service helper (not served); no server here, so it only logs.
package cn.jpush.android.util;

import android.content.Context;

public class PushAlarmHelper {
	public static void check(Context context) {
		Logger.debug("PushAlarmHelper", "check");
	}
}
