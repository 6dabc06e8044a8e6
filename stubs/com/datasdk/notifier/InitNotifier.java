// Stand-in for the channel SDK's InitNotifier callback (sign-in and billing service, not served).
package com.datasdk.notifier;

public interface InitNotifier {
	void onSuccess();
	void onFailed(String errorCode, String errorMsg);
}
