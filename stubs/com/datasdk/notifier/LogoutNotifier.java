// Stand-in for the channel SDK's LogoutNotifier callback (sign-in and billing service, not served).
package com.datasdk.notifier;

public interface LogoutNotifier {
	void onSuccess();
	void onFailed(String errorCode, String errorMsg);
}
