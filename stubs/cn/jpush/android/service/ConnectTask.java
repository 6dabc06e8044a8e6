// Stand-in for the JPush SDK's connect task (not served); there is no server to connect to.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class ConnectTask implements Runnable {
	static final AtomicLong connectionHandle = new AtomicLong(0L);
	static final AtomicBoolean closing = new AtomicBoolean(false);

	ConnectTask(Context context, Handler handler, boolean retry) {
	}

	@Override
	public void run() {
		Logger.warn("ConnectTask", "no push server in this build");
	}

	void stop() {
		connectionHandle.set(0L);
	}
}
