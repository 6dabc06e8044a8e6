// Stand-in for the JPush SDK's connection-state helper (not served); keeps the last state the service reported.
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.util.Logger;

public class ConnectingHelper {
	public static volatile ConnectionState state = ConnectionState.DISCONNECTED;

	public static void sendConnectionChanged(Context context, ConnectionState newState) {
		state = newState;
		Logger.debug("ConnectingHelper", "connection " + newState);
	}

	public static short getIMLoginFlag() {
		return 0;
	}
}
