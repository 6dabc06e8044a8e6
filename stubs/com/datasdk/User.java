// Stand-in for the channel SDK's User (sign-in service, not served): login, logout, account switch and role reports.
package com.datasdk;

import android.app.Activity;

import com.datasdk.entity.GameRoleInfo;
import com.datasdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class User {
	private static final User instance = new User();
	private UserInfo account;
	/** Role reports as given to setGameRoleInfo, with their creation and level-up flags. */
	public final List<RoleReport> roleReports = new ArrayList<RoleReport>();

	public static class RoleReport {
		public final GameRoleInfo info;
		public final boolean isCreate;
		public final boolean isLevelUp;

		RoleReport(GameRoleInfo info, boolean isCreate, boolean isLevelUp) {
			this.info = info;
			this.isCreate = isCreate;
			this.isLevelUp = isLevelUp;
		}
	}

	public static User getInstance() { return instance; }

	/** The stand-in's signed-in account; only a test's or a try's own call sets it. */
	public void setAccount(UserInfo account) { this.account = account; }

	public void login(Activity activity) {
		if (DataSdk.getInstance().loginNotifier == null)
			return;
		if (account == null)
			DataSdk.getInstance().loginNotifier.onFailed("-1", "no account signed in");
		else
			DataSdk.getInstance().loginNotifier.onSuccess(account);
	}

	public void logout(Activity activity) {
		account = null;
		if (DataSdk.getInstance().logoutNotifier != null)
			DataSdk.getInstance().logoutNotifier.onSuccess();
	}

	/** Switches to another account, as the channel's own account panel would. */
	public void switchAccount(UserInfo newAccount) {
		account = newAccount;
		if (DataSdk.getInstance().switchAccountNotifier != null)
			DataSdk.getInstance().switchAccountNotifier.onSuccess(newAccount);
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate, boolean isLevelUp) {
		roleReports.add(new RoleReport(info, isCreate, isLevelUp));
	}
}
