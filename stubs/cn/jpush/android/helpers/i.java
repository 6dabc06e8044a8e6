// Stand-in for a JPush SDK report helper (not served).
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.util.Logger;

public class i {
	public static void a(Context context, String report) {
		Logger.debug("i", "a " + report);
	}
}
