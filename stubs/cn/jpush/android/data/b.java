// Stand-in for a JPush SDK store of downloaded packages (not served); nothing is stored here.
package cn.jpush.android.data;

import android.content.Context;

import cn.jpush.android.util.Logger;

public class b {
	public static String a(Context context, String packageName) {
		return null;
	}

	public static void a(Context context, DownloadTask task, String packageName, String extra) {
		Logger.debug("b", "a " + packageName);
	}
}
