// Stand-in for the JPush SDK's file download runner (not served); downloads nothing.
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.util.Logger;

final class b {
	static boolean b;

	b(DownloadService service, DownloadTask task, Bundle bundle, e callback, int timeout) {
		Logger.warn("b", "no download in this build: " + task.messageId);
	}

	static boolean a(int status) {
		return false;
	}
}
