// Stand-in for the JPush SDK's debug-info helper (not served).
package cn.jpush.android.helpers;

import android.app.Activity;

import cn.jpush.android.util.Logger;

public class ConnectivityHelper {
	public static void handleDebugInfo(Activity activity, String info) {
		Logger.debug("ConnectivityHelper", info);
	}
}
