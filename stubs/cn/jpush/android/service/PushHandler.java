// Stand-in for the JPush SDK's push service handler (not served).
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.util.Logger;

final class PushHandler extends Handler {
	final PushService service;

	PushHandler(PushService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.debug("PushHandler", "message " + msg.what);
	}
}
