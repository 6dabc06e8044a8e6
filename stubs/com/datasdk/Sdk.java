// Stand-in for the channel SDK's Sdk (sign-in and billing service, not served): init, lifecycle calls and exit.
package com.datasdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
	private static final Sdk instance = new Sdk();
	/** Each lifecycle call received, by name, in order. */
	public final List<String> lifecycleCalls = new ArrayList<String>();
	String appId;
	String appKey;

	public static Sdk getInstance() { return instance; }

	public void init(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		if (DataSdk.getInstance().initNotifier != null)
			DataSdk.getInstance().initNotifier.onSuccess();
	}

	/** The stand-in has no exit screen of its own, so the game is asked to provide one. */
	public void exit(Activity activity) {
		if (DataSdk.getInstance().exitNotifier != null)
			DataSdk.getInstance().exitNotifier.onNoExiterProvide();
	}

	private void record(String call) {
		Log.d("datasdk", call);
		lifecycleCalls.add(call);
	}

	public void onCreate(Activity activity) { record("onCreate"); }
	public void onStart(Activity activity) { record("onStart"); }
	public void onRestart(Activity activity) { record("onRestart"); }
	public void onResume(Activity activity) { record("onResume"); }
	public void onPause(Activity activity) { record("onPause"); }
	public void onStop(Activity activity) { record("onStop"); }
	public void onDestroy(Activity activity) { record("onDestroy"); }
	public void onNewIntent(Intent intent) { record("onNewIntent"); }
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { record("onActivityResult"); }
}
