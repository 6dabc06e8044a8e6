// Stand-in for the JPush SDK's rich push activity (not served).
package cn.jpush.android.ui;

import android.app.Activity;

public class PushActivity extends Activity {
	public void dismiss() {
		finish();
	}
}
