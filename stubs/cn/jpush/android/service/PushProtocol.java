// Stand-in for the JPush SDK's native protocol (not served); there is no server to beat to.
package cn.jpush.android.service;

import cn.jpush.android.util.Logger;

final class PushProtocol {
	static void HbJPush(long connection, Long uid, int sid, long timestamp, short flag) {
		Logger.debug("PushProtocol", "heartbeat " + connection);
	}
}
