// Stand-in for the JPush SDK's push service binder (not served).
package cn.jpush.android.helpers;

import cn.jpush.android.ServiceBinder;
import cn.jpush.android.service.PushService;

public class PushBinder extends ServiceBinder {
	final PushService service;

	public PushBinder(PushService service) {
		this.service = service;
	}
}
