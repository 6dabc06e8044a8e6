// Stand-in for the JPush SDK's message dispatch and report helper (not served); no server, so it only logs.
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.util.Logger;

public class MessageDispatcher {
	private static final String TAG = "MessageDispatcher";

	public static void dispatch(Context context, String data) {
		Logger.debug(TAG, "dispatch " + data);
	}

	public static void sync(Context context, boolean force, String tag, boolean alias, boolean tags) {
		Logger.debug(TAG, "sync " + force);
	}

	public static void reportActionResult(String msgId, int code, Context context) {
		Logger.debug(TAG, "report " + msgId + " " + code);
	}
}
