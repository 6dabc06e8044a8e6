/*
 * Game activity that, after the base activity's own onCreate, builds the channel SDK adapter
 * around itself and starts each helper with this activity as its context.
 */
package com.obvifen.x3dgame;

import android.os.Bundle;

import com.obvifen.platform.quicksdk;
import com.obvifen.x3dgame.lib.JpushHelper;
import com.obvifen.x3dgame.lib.MiPushHelper;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.WXVoiceHelper;

/**
 * The game's activity: sets up the channel SDK and the helpers that X3DGameActivity.onCreate
 * leaves to the game.
 */
public class MainActivity extends X3DGameActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformHelper.init(new quicksdk(this), this);
		JpushHelper.init(this);
		MiPushHelper.init(this);
		SoundRecorderHelper.init(this);
		WXVoiceHelper.init(this);
		// NotificationHelper keeps this activity as the context all its scheduling calls use, so
		// this must run before the game schedules anything.
		NotificationHelper.init(this);
	}
}
