/*
 * Turns each battery broadcast into a percentage kept in a static field, which
 * Unity3DHelper.getLevel hands to the game.
 */
package com.obvifen.x3dgame.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Registered for ACTION_BATTERY_CHANGED; keeps the last battery level as a percentage.
 */
public class BatteryReceiver extends BroadcastReceiver {
	private static int sLevel = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (scale > 0) {
			// Integer division truncates: level 50 of scale 100 gives 50, level 2 of scale 3 gives
			// 66; a scale of 0 or less is skipped, so the old value stays.
			sLevel = level * 100 / scale;
		}
	}

	public static int getLevel() {
		return sLevel;
	}
}
