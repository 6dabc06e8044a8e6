// Stand-in for the channel SDK's splash screen (not served): a plain screen in the subclass's colour, then onSplashStop().
package com.datasdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public abstract class DataSdkSplashActivity extends Activity {
	static final long SPLASH_MILLIS = 1000;

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View splash = new View(this);
		splash.setBackgroundColor(getResources().getColor(getBackgroundColor()));
		setContentView(splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onSplashStop();
			}
		}, SPLASH_MILLIS);
	}
}
