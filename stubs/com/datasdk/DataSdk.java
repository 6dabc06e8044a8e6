// Stand-in for the channel SDK's DataSdk (sign-in and billing service, not served): the notifier registry and landscape flag.
package com.datasdk;

import com.datasdk.notifier.ExitNotifier;
import com.datasdk.notifier.InitNotifier;
import com.datasdk.notifier.LoginNotifier;
import com.datasdk.notifier.LogoutNotifier;
import com.datasdk.notifier.PayNotifier;
import com.datasdk.notifier.SwitchAccountNotifier;

public class DataSdk {
	private static final DataSdk instance = new DataSdk();
	boolean landScape;
	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	LogoutNotifier logoutNotifier;
	SwitchAccountNotifier switchAccountNotifier;
	PayNotifier payNotifier;
	ExitNotifier exitNotifier;

	public static DataSdk getInstance() { return instance; }
	public boolean isLandScape() { return landScape; }
	public void setIsLandScape(boolean landScape) { this.landScape = landScape; }
	public void setInitNotifier(InitNotifier notifier) { initNotifier = notifier; }
	public void setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; }
	public void setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; }
	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) { switchAccountNotifier = notifier; }
	public void setPayNotifier(PayNotifier notifier) { payNotifier = notifier; }
	public void setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; }
}
