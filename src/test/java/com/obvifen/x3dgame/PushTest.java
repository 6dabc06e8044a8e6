/*
 * Checks the push features MainActivity offers the game: JPush start-up, tags and alias, push
 * hours, local notifications, JPushReceiver's handling of an opened notification, MiPush
 * registration and settings, the check that rejects example push keys, and notifications scheduled
 * through AlarmManager and a bound service. Each test gets a fresh activity from startGame. The
 * JPush and MiPush classes keep their results in public static fields, which the assertions read
 * directly. Alarms are fired by hand through ShadowAlarmManager or replayed into the service, so
 * no test waits for real time to pass.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvifen.x3dgame.lib.JPushReceiver;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import cn.jpush.android.AppSettings;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.LocalNotificationManager;
import cn.jpush.android.service.PushService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** JPush and MiPush calls, JPushReceiver, the push settings check and scheduled local notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private MainActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private AlarmManager alarms() {
		return (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void jpushInitStartsPushServiceAndGivesAnId() {
		game.Jpush_Init();
		// Jpush_Init must start PushService, read here as the next service started by the
		// activity.
		assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		// The registration id is expected straight after init, with no wait.
		assertFalse(game.Jpush_GetRegistationID().isEmpty());
		// No dialog appears, unlike the failing-settings case in
		// examplePushSettingsFailTheCheckAndShowTheDialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void tagsAndAliasAreCheckedBeforeTheyAreSent() {
		// The fields are reset so the first pair of calls can be seen to change nothing: a tag
		// list containing a space and an empty alias are both rejected before reaching
		// AppSettings.
		AppSettings.tagList = null;
		AppSettings.alias = null;
		game.Jpush_SetTag("a b");
		game.Jpush_SetAlias("");
		assertNull(AppSettings.tagList);
		assertNull(AppSettings.alias);

		// Comma-separated tags, including non-ASCII letters, and an alias with an underscore pass
		// and are stored exactly as given; the four calls together leave exactly two log entries
		// under jpushHelper.
		game.Jpush_SetTag("a,b,中文");
		game.Jpush_SetAlias("x_1");
		assertEquals("a,b,中文", AppSettings.tagList);
		assertEquals("x_1", AppSettings.alias);
		assertEquals(2, ShadowLog.getLogsForTag("jpushHelper").size());
	}

	@Test
	public void pushTimeNeedsNumericDays() {
		// Days come as a comma list of integers and the hours as numeric strings.
		game.Jpush_SetPushTime("1,3,5", "9", "21");
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 3, 5)), JPushInterface.pushDays);
		assertEquals(9, JPushInterface.pushStartHour);
		assertEquals(21, JPushInterface.pushEndHour);
		// Each bad call (a non-number day, an empty day, an empty hour) is rejected whole, so the
		// start hour 9 from the first call survives.
		game.Jpush_SetPushTime("1,x", "10", "20");
		game.Jpush_SetPushTime("1,,3", "10", "20");
		game.Jpush_SetPushTime("1", "", "20");
		assertEquals(9, JPushInterface.pushStartHour);
	}

	@Test
	public void localNotificationsAreKeptShownAndRemoved() {
		// The singleton store's notifications map is keyed by the id given to
		// CreateJPushLocalNotification.
		LocalNotificationManager store = LocalNotificationManager.getInstance(game);
		long at = System.currentTimeMillis() + 60000;
		game.CreateJPushLocalNotification(0, "msg", "title", 7, at);
		game.CreateJPushLocalNotification(0, "msg2", "title2", 8, at + 1000);
		assertEquals(new HashSet<Long>(Arrays.asList(7L, 8L)), store.notifications.keySet());
		// This is the alarm for id 7: its trigger equals at, while id 8 is due 1000 ms later.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
		assertEquals(at, alarm.getTriggerAtMs());

		// Firing the alarm and running the looper posts notification 7 with its title.
		shadowOf(alarms()).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(notifications()).getNotification(7);
		assertEquals("title", shadowOf(shown).getContentTitle().toString());

		// Removing 8 empties the map, so showing 7 already dropped it from the store.
		game.RemoveLocalNotificationById(8);
		assertTrue(store.notifications.isEmpty());
		game.CreateJPushLocalNotification(0, "msg3", "title3", 9, at);
		// ClearLocalNotification drops the stored entry and every pending alarm.
		game.ClearLocalNotification();
		assertTrue(store.notifications.isEmpty());
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void openedNotificationIsReportedAndBringsTheGameForward() {
		// A registration-id broadcast starts no activity.
		JPushReceiver receiver = new JPushReceiver();
		receiver.onReceive(game, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "id"));
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

		receiver.onReceive(game, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m-42"));
		// Opened message ids are appended, so the newest is the last element.
		assertEquals("m-42", JPushInterface.openedMessageIds.get(JPushInterface.openedMessageIds.size() - 1));
		Intent launched = shadowOf(game.getApplication()).getNextStartedActivity();
		// The game is reopened through SplashActivity, named by class name. NEW_TASK is needed
		// because a receiver's context has no activity task; SINGLE_TOP lets an instance already
		// on top be reused.
		assertEquals("com.obvifen.platform.SplashActivity", launched.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, launched.getFlags());
	}

	@Test
	public void miPushRegistersWithManifestValuesAndKeepsSettings() {
		// MiPush_Init hands the manifest's app id and token to MiPushClient, and MiPush_GetRegID
		// returns whatever regId the client holds.
		game.MiPush_Init();
		assertEquals("2882303761517400001", MiPushClient.appId);
		assertEquals("5601740000001", MiPushClient.appToken);
		assertEquals(MiPushClient.regId, game.MiPush_GetRegID());

		game.MiPush_SetAlias("hero");
		game.MiPush_SetUserAccount("acc");
		assertEquals("hero", MiPushClient.alias);
		// The unset calls put alias and account back to null.
		game.MiPush_UnSetAlias("hero");
		game.MiPush_UnSetUserAccount("acc");
		assertNull(MiPushClient.alias);
		assertNull(MiPushClient.userAccount);

		// Function 5 of CallPlatformFunc takes a JSON object and stores the accept window in the
		// order startHour, startMin, endHour, endMin.
		game.CallPlatformFunc(5, "{\"startHour\":8,\"startMin\":0,\"endHour\":22,\"endMin\":30}", 0);
		assertArrayEquals(new int[] { 8, 0, 22, 30 }, MiPushClient.acceptTime);
		// Truncated JSON is ignored and the previous window stays.
		game.CallPlatformFunc(5, "{\"startHour\":9", 0);
		assertArrayEquals(new int[] { 8, 0, 22, 30 }, MiPushClient.acceptTime);

		game.MiPush_Pause();
		assertTrue(MiPushClient.paused);
		game.MiPush_Resume();
		assertFalse(MiPushClient.paused);
		// After MiPush_Close the reg id reads null.
		game.MiPush_Close();
		assertNull(game.MiPush_GetRegID());
	}

	@Test
	public void examplePushSettingsFailTheCheckAndShowTheDialog() throws Exception {
		// The manifest's values pass the check. Rewriting MIPUSH_APPID in the package's meta-data
		// to Example_AAA makes it fail, and the read-back confirms that getApplicationInfo sees
		// the change.
		assertTrue(game.isPushParamValid());
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("MIPUSH_APPID", "Example_AAA");
		assertEquals("Example_AAA", game.getPackageManager().getApplicationInfo(game.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("MIPUSH_APPID"));
		assertFalse(game.isPushParamValid());

		// With the check failing, MiPush_Init shows a dialog naming the mipush_appid parameter
		// that cannot be dismissed by cancelling.
		game.MiPush_Init();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("mipush_appid参数不正确"));
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void scheduledNotificationShowsAfterItsDelayUntilUnscheduled() {
		// The controller is kept so the activity can be destroyed at the end;
		// readyForNotificationService binds exactly one service connection.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		game.readyForNotificationService();
		assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());

		long before = System.currentTimeMillis();
		// The alarm is set 60000 ms after before; the 1000 ms tolerance covers the time spent
		// between reading the clock and scheduling.
		game.scheduleNotification(1, 1, "t", "m", 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
		assertEquals(before + 60000, alarm.getTriggerAtMs(), 1000);
		// The alarm's PendingIntent carries everything NotificationHelper needs: starting the
		// service with it posts notification 1 with the given title and text.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(NotificationHelper.class, fired).create().startCommand(0, 1);
		Notification shown = shadowOf(notifications()).getNotification(1);
		assertEquals("t", shadowOf(shown).getContentTitle().toString());
		assertEquals("m", shadowOf(shown).getContentText().toString());

		// Unscheduling by id and unscheduling all both leave no alarm behind.
		game.unscheduleNotification(1);
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
		game.scheduleNotification(2, 5, "t2", "m2", 0);
		game.scheduleNotification(3, 1, "t3", "m3", 0);
		game.unscheduleAllNotifications();
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

		// Destroying the activity unbinds the connection it bound.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}
}
