// Stand-in for a JPush SDK download service handler (not served).
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

final class f extends Handler {
	final DownloadService service;

	f(DownloadService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}
}
