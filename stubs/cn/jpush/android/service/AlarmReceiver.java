// Stand-in for the JPush SDK's alarm receiver (not served): shows a local notification when its alarm fires.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.util.Logger;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocalNotificationManager.class.getName().equals(intent.getAction())) {
			LocalNotificationManager.getInstance(context).show(context,
					intent.getLongExtra(LocalNotificationManager.EXTRA_ID, 0L));
		} else {
			Logger.debug("AlarmReceiver", "heartbeat alarm");
		}
	}
}
