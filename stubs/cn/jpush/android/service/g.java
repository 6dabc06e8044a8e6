// Stand-in for a JPush SDK download service handler (not served).
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

final class g extends Handler {
	final DownloadService service;

	g(DownloadService service, android.content.Context context) {
		super(Looper.getMainLooper());
		this.service = service;
	}
}
