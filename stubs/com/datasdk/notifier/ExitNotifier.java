// Stand-in for the channel SDK's ExitNotifier callback (sign-in and billing service, not served).
package com.datasdk.notifier;

public interface ExitNotifier {
	void onNoExiterProvide();
	void onSDKExit();
}
