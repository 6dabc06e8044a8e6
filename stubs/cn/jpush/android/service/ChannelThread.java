// Stand-in for the JPush SDK's send thread (not served); there is no server to send to.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jpush.android.util.Logger;
import cn.jpush.protocol.packet.request.DelayedMessage;

final class ChannelThread extends HandlerThread {
	final Handler handler;

	ChannelThread(Context context, Handler handler) {
		super("ChannelThread");
		this.handler = handler;
	}

	void send(DelayedMessage msg, int timeout) {
		Logger.debug("ChannelThread", "send, timeout " + timeout);
	}

	void onConnected() {
		Logger.debug("ChannelThread", "connected");
	}

	void onDisconnected() {
		Logger.debug("ChannelThread", "disconnected");
	}
}
