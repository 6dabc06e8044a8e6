// Stand-in for the JPush SDK's download progress callback (not served).
package cn.jpush.android.service;

final class e {
	final DownloadService service;
	final boolean showProgress;
	final int notificationId;

	e(DownloadService service, boolean showProgress, int notificationId) {
		this.service = service;
		this.showProgress = showProgress;
		this.notificationId = notificationId;
	}
}
