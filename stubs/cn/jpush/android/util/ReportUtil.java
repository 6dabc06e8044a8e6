// Stand-in for a JPush SDK service helper (not served); no server here, so it only logs.
package cn.jpush.android.util;

import android.content.Context;

public class ReportUtil {
	public static void report(Context context) {
		Logger.debug("ReportUtil", "report");
	}
}
