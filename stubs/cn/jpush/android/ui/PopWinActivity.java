// Stand-in for the JPush SDK's pop-up window activity (not served).
package cn.jpush.android.ui;

import android.app.Activity;

import cn.jpush.android.util.Logger;

public class PopWinActivity extends Activity {
	public void updateContent(String content) {
		Logger.debug("PopWinActivity", content);
	}
}
