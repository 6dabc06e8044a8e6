// Stand-in for a JPush SDK start-up check and its resource ids (not served); the check is the app key read.
package cn.jpush.android;

import android.content.Context;

public class e {
	public static int b_3 = android.R.drawable.stat_sys_download;

	public static boolean a(Context context) {
		return AppConfig.init(context);
	}
}
