// Stand-in for a JPush SDK service helper (not served); no server here, so it only logs.
package cn.jpush.android.util;

import android.content.Context;

public class p {
	public static void c(Context context) {
		Logger.debug("p", "c");
	}
}
