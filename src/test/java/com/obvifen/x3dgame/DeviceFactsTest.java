/*
 * Checks the device, network, storage, dialog, browser, clipboard and asset-export calls on a
 * set-up MainActivity. The qualifiers give a landscape 640 × 360 dp screen at xhdpi, which is 320
 * dpi and 1280 × 720 pixels. Robolectric shadows set the connectivity, Build and StatFs values and
 * record dialogs, toasts and started activities, and a local HttpServer receives the GET request.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrenor.process.ReadAppInfo;
import com.melrenor.process.ReadLogcat;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Device, network and storage facts, clipboard, browser, dialogs and asset export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class DeviceFactsTest {
	private MainActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A negative type clears the active network, so every connectivity check sees none; otherwise
	 * the network is connected with the given type and subtype.
	 */
	private void setNetwork(int type, int subType) {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void batteryLevelIsKeptFromTheBroadcast() {
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Broadcasts are delivered on the main looper, so it is run before reading; 50 of 100
		// gives 50.
		ShadowLooper.idleMainLooper();
		assertEquals(50, game.GetBatteryLevel());
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		assertTrue(game.isWifiConnected());
		// Platform function 1 returns the network type string.
		assertEquals("wifi", game.CallPlatformFunc(1, "", 0));

		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(game.is4GConnected());
		assertFalse(game.is3GConnected());
		assertEquals("4g", game.CallPlatformFunc(1, "", 0));
		// EDGE is one of the subtypes counted as 2G.
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertTrue(game.is2GConnected());

		setNetwork(-1, 0);
		assertFalse(game.isInternetConnected());
		assertEquals("none", game.CallPlatformFunc(1, "", 0));
	}

	@Test
	public void clipboardCopiesAndReadsBackOrToastsWhenEmpty() throws Exception {
		// An empty clipboard reads as null and shows a toast.
		assertNull(game.getTextFormClipBoard());
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
		// The game's scripts call from their own thread, which has no Looper.
		FutureTask<String> fromScript = new FutureTask<String>(game::getTextFormClipBoard);
		new Thread(fromScript).start();
		// Waits at most 10 seconds, so a call that blocks on the main thread fails the test
		// instead of hanging it.
		assertNull(fromScript.get(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		// The second toast shows only after the main looper runs, so the call from the other
		// thread hands its toast to the main thread.
		assertEquals(2, ShadowToast.shownToastCount());

		game.copyToClipBoard("abc");
		// Runs the main looper before reading back, so any work the copy posted has finished.
		ShadowLooper.idleMainLooper();
		assertEquals("abc", game.getTextFormClipBoard());
	}

	@Test
	public void browserAndLinksOpenTheUrl() {
		game.OpenBowser("http://127.0.0.1:8080/x");
		ShadowLooper.idleMainLooper();
		// OpenBowser starts WebViewHelper with the address, and the test then builds that page
		// from the started intent.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(WebViewHelper.class.getName(), started.getComponent().getClassName());
		WebViewHelper page = Robolectric.buildActivity(WebViewHelper.class, started).setup().get();
		// setContentView makes the WebView the content frame's only child.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8080/x", shadowOf(view).getLastLoadedUrl());

		game.openLink("http://127.0.0.1:8080/news");
		// The view intent is found without running the looper.
		started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:8080/news", started.getDataString());
	}

	@Test
	public void progressAndUpdateDialogs() {
		game.showProgress("loading");
		// Runs any work posted to the UI thread before the dialog is looked up.
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("loading", shadowOf(progress).getMessage().toString());
		game.closeProgress();
		ShadowLooper.idleMainLooper();
		// closeProgress dismisses the same dialog that showProgress showed.
		assertFalse(progress.isShowing());

		game.popUpdateAlertView("New version", "Please update", "OK", "Later", "http://127.0.0.1:8080/game.apk");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		assertEquals("Please update", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Ok starts a view intent for the apk address, just as openLink does.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:8080/game.apk", started.getDataString());
	}

	@Test
	public void assetsAreExportedAndReadOrReportedMissing() throws Exception {
		File root = game.getExternalFilesDir(null);
		// The test assets hold config/game.cfg and config/sub/table.txt; the folder export must
		// recurse into sub and leave the files without owner write permission.
		assertTrue(game.exportResourceDirectory("config", true));
		assertEquals("tables\n", new String(Files.readAllBytes(new File(root, "config/sub/table.txt").toPath())));
		assertFalse(Files.getPosixFilePermissions(new File(root, "config/game.cfg").toPath())
				.contains(PosixFilePermission.OWNER_WRITE));
		// A read-only earlier export is replaced.
		assertTrue(game.exportResourceFile("config/game.cfg", false));

		// Copies to an arbitrary file path outside the export root.
		File target = new File(game.getCacheDir(), "copy.cfg");
		assertTrue(game.exportResourceFile2OtherPath("config/game.cfg", target.getPath(), false));
		assertTrue(game.IsFileExist(target.getPath()));
		// readBytesFromAssets gives the asset's exact bytes.
		assertArrayEquals("level=1\n".getBytes(), game.readBytesFromAssets("config/game.cfg"));

		// An asset or folder that does not exist gives false or null rather than throwing, and
		// IsFileExist answers false for null.
		assertFalse(game.exportResourceFile("missing.cfg", false));
		assertFalse(game.exportResourceDirectory("missing", false));
		assertNull(game.readBytesFromAssets("missing.cfg"));
		assertFalse(game.IsFileExist(null));
	}

	@Test
	public void getRequestReachesTheServer() throws Exception {
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			got.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Length -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			game.DoGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/stat?id=7");
			// The request runs on DoNetRequest's own thread, so the test waits up to 10 seconds
			// for the handler to record it.
			assertEquals("GET /stat?id=7", got.poll(10, TimeUnit.SECONDS));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void deviceFactsComeFromTheDevice() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("A1");
		// Registers the storage root with 100 total, 20 free and 10 available blocks; the expected
		// size uses the available count, 10 × 4096.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals("Acme A1", game.getDeviceModel());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), game.getSdcardRootPath());
		assertEquals(10L * 4096, game.getSDCardAvailaleSize());
		// 320 dpi and 1280 × 720 follow from the xhdpi and 640 × 360 dp qualifiers.
		assertEquals(320, game.getDPI());
		assertEquals(1280f, game.getScreenWidth(), 0);
		assertEquals(720f, game.getScreenHeight(), 0);
		assertEquals(Runtime.getRuntime().availableProcessors(), game.getNumberOfCPUCores());
		// getPkgName gives the test app's package name, which ReadAppInfo reports as well.
		assertEquals("com.jalriza.hlyx", game.getPkgName());
	}

	@Test
	public void appInfoAndLogcatCollector() {
		// ReadAppInfo is checked for three keys: package name, app name and the version string.
		HashMap<String, String> info = new ReadAppInfo(game).getAppInfo();
		assertEquals("com.jalriza.hlyx", info.get("pkgName"));
		assertEquals("Hlyx", info.get("appName"));
		assertEquals("1.0(1)", info.get("appVersion"));

		ReadLogcat logcat = new ReadLogcat(game);
		// The log file sits under the external files folder, and stop ends the collector before
		// the test finishes.
		assertEquals(new File(game.getExternalFilesDir(null), ReadLogcat.LOG_FILE_NAME).getPath(), logcat.getLogPath());
		logcat.stop();
	}
}
