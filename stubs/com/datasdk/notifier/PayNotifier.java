// Stand-in for the channel SDK's PayNotifier callback (sign-in and billing service, not served).
package com.datasdk.notifier;

public interface PayNotifier {
	void onSuccess(String orderID, String accountNo, String payChannel);
	void onCancel(String orderID);
	void onFailed(String orderID, String errorCode, String errorMsg);
}
