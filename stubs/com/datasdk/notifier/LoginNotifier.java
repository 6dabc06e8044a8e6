// Stand-in for the channel SDK's LoginNotifier callback (sign-in and billing service, not served).
package com.datasdk.notifier;

import com.datasdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);
	void onCancel();
	void onFailed(String errorCode, String errorMsg);
}
