// Stand-in for the channel SDK's Payment (billing service, not served): keeps each order and always answers unpaid.
package com.datasdk;

import android.app.Activity;

import com.datasdk.entity.GameRoleInfo;
import com.datasdk.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();
	public OrderInfo lastOrder;
	public GameRoleInfo lastRole;

	public static Payment getInstance() { return instance; }

	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		lastOrder = order;
		lastRole = role;
		if (DataSdk.getInstance().payNotifier != null)
			DataSdk.getInstance().payNotifier.onFailed(order.getCpOrderID(), "-1", "unpaid");
	}
}
