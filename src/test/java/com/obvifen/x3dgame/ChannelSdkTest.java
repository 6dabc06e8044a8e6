/*
 * Drives MainActivity under Robolectric the way the scripts would, then checks the outcome through
 * the state the SDK classes record: UnityPlayer.messages, the User account and role reports,
 * Payment's last order and role, and Sdk's lifecycle calls. Each test starts from cleared copies
 * of that shared static state and a freshly set-up activity.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.datasdk.Extend;
import com.datasdk.Payment;
import com.datasdk.Sdk;
import com.datasdk.User;
import com.datasdk.entity.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The channel SDK jobs and the platform functions, as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void startGame() {
		// These lists and the account live in singletons or static fields, so without clearing
		// them one test's messages and reports would carry into the next.
		UnityPlayer.messages.clear();
		User.getInstance().setAccount(null);
		User.getInstance().roleReports.clear();
		Sdk.getInstance().lifecycleCalls.clear();
		// setup takes the activity through create, start and resume, so every helper is
		// initialised before the test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	/**
	 * The payloads sent to the "GameMain" object under the given method name, in send order; each
	 * message is read as target, method, payload.
	 */
	static List<String> received(String method) {
		List<String> out = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages)
			if ("GameMain".equals(m[0]) && method.equals(m[1]))
				out.add(m[2]);
		return out;
	}

	@Test
	public void loginSendsChannelPrefixedUidAndNothingWithoutAccount() {
		game.OpenLogin();
		// Without an SDK account, opening login sends no result.
		assertTrue(received("LoginResult").isEmpty());

		UserInfo account = new UserInfo();
		account.setUID("42");
		User.getInstance().setAccount(account);
		Extend.getInstance().setChannelType(24);
		game.OpenLogin();
		// The uid is the channel type, an underscore and the SDK uid: 24 and "42" give "24_42",
		// and the channel id reads "24".
		assertEquals(Arrays.asList("{\"uid\":\"24_42\"}"), received("LoginResult"));
		assertEquals("24", game.getChannelId());
	}

	@Test
	public void logoutAndAccountSwitchCallScriptCallback17() {
		game.Logout("");
		User.getInstance().switchAccount(new UserInfo());
		// A logout from the game and an account switch from the SDK each send callback 17.
		assertEquals(Arrays.asList("{\"callback\":17}", "{\"callback\":17}"), received("CallScriptFunc"));
	}

	@Test
	public void roleReportsNeedSetUserInfoThenFlagCreationOnceAndLevelUp() {
		game.SendStatistic(10, "Hero");
		game.SendStatistic(12, "1700000000");
		game.SendStatistic(15, "true");
		// Statistics sent before setUserInfo produce no role report.
		assertTrue(User.getInstance().roleReports.isEmpty());

		game.setUserInfo(1, 7, 3, "r1", "role", "Server7", "Hero", 20, "m");
		game.SendStatistic(10, "Hero");
		game.SendStatistic(15, "true");
		game.SendStatistic(16, "levelup");
		// Key 10 alone adds nothing, key 15 with "true" adds a creation report, and key 16 with
		// "levelup" adds a level-up report. The create time sent under key 12 before setUserInfo
		// still reaches the creation report, which takes its server and role name from
		// setUserInfo.
		assertEquals(2, User.getInstance().roleReports.size());
		User.RoleReport created = User.getInstance().roleReports.get(0);
		assertTrue(created.isCreate);
		assertFalse(created.isLevelUp);
		assertEquals("Server7", created.info.getServerName());
		assertEquals("Hero", created.info.getGameRoleName());
		assertEquals("1700000000", created.info.getRoleCreateTime());
		assertTrue(User.getInstance().roleReports.get(1).isLevelUp);
		assertFalse(User.getInstance().roleReports.get(1).isCreate);
	}

	@Test
	public void payHandsOrderAndRoleToTheSdkAndStaysUnpaid() {
		game.OpenPay(3, 60, 6, 0, 7, 0, "u", "n", "Server7", "钻石", 1f, "Hero", "order-1", "", "", "");
		// The goods name is cnt followed by itemunit, and the amount comes out as 6.0, matching
		// gold 6 while price is 0.
		assertEquals("60钻石", Payment.getInstance().lastOrder.getGoodsName());
		assertEquals("order-1", Payment.getInstance().lastOrder.getCpOrderID());
		assertEquals(6.0, Payment.getInstance().lastOrder.getAmount(), 0);
		assertEquals("Hero", Payment.getInstance().lastRole.getGameRoleName());

		game.OpenPay(9, 1, 30, 0, 7, 0, "u", "n", "Server7", "钻石", 1f, "Hero", "order-2", "", "", "");
		// Index 9 names the goods by gold, 30, with its own suffix, and no pay call sends a script
		// callback.
		assertEquals("30基金", Payment.getInstance().lastOrder.getGoodsName());
		assertTrue(received("CallScriptFunc").isEmpty());
	}

	@Test
	public void backKeyGoesThroughSdkExitToConfirmDialogWhoseCancelCallsTest() {
		// The back key is consumed and, through the SDK's exit, shows a confirm dialog; its
		// negative button closes the dialog and, once the main looper has run, sends callback
		// "test".
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否确认退出游戏？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("{\"callback\":\"test\"}"), received("CallScriptFunc"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void platformFunctionsAnswerByIdAndName() {
		// Id 2 and the name "getVersionName" reach the same function; id 3 gives the channel id,
		// and an unknown id gives an empty string.
		assertEquals("1.0", game.CallPlatformFunc(2, "", 0));
		assertEquals("1.0", game.CallPlatformFuncByString("getVersionName", "", 0));
		assertEquals(game.getChannelId(), game.CallPlatformFunc(3, "", 0));
		assertEquals("", game.CallPlatformFunc(99, "", 0));
	}

	@Test
	public void illegalAppCheckShowsBlockingDialogOnlyOnMatch() {
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
		cheat.processName = "com.cheat.speeder";
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(cheat));

		// With one running process registered, a list that does not name it returns null and shows
		// nothing, while a list that names it raises a dialog the player cannot cancel.
		assertNull(game.CallPlatformFunc(16, "gamehack:otherhack", 0));
		assertNull(ShadowAlertDialog.getLatestDialog());

		game.CallPlatformFunc(16, "gamehack:cheat", 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void lifecycleReachesGameAndSdk() {
		// A full pause-to-resume cycle plus a new intent and an activity result; containsAll
		// ignores order and repeats, so each call only has to have reached both the game and the
		// SDK.
		controller.pause().stop().restart().start().resume();
		controller.newIntent(new Intent());
		game.onActivityResult(7, 0, null);
		List<String> gameSide = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages)
			gameSide.add(m[1]);
		assertTrue(gameSide.containsAll(Arrays.asList("OnStart", "OnResume", "OnPause", "OnStop", "OnRestart")));
		assertTrue(Sdk.getInstance().lifecycleCalls.containsAll(Arrays.asList("onStart", "onResume", "onPause",
				"onStop", "onRestart", "onNewIntent", "onActivityResult")));
	}
}
