// Stand-in for the JPush SDK's delayed keep-alive task (not served).
package cn.jpush.android.service;

import cn.jpush.android.util.Logger;

final class DelayedConnect implements Runnable {
	final PushService service;
	final long delay;

	DelayedConnect(PushService service, long delay) {
		this.service = service;
		this.delay = delay;
	}

	@Override
	public void run() {
		Logger.debug("DelayedConnect", "delay " + delay);
	}
}
