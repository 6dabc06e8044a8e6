/*
 * Answers the game scripts' questions about the device from Android system services, Build, Debug
 * and sysfs; it also shows progress and update dialogs and copies bundled assets to files. All
 * state is static: sActivity backs every call that needs a context, and sProgress is the one
 * progress dialog, reused across calls. Every network query goes through activeNetwork, so a
 * network that is present but not connected reads as offline everywhere. Asset export walks
 * folders with AssetManager.list and copies each file through exportAsset.
 */
package com.obvifen.x3dgame.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Scanner;

/**
 * Device, network and storage facts for the game's scripts, read from Android's own APIs. init must
 * receive the game Activity before any other call.
 */
public class Unity3DHelper {
	private static final String TAG = Unity3DHelper.class.getName();
	/**
	 * Null until init, and until then every method that needs a context throws
	 * NullPointerException.
	 */
	private static Activity sActivity = null;
	/**
	 * Created on the first showProgress and kept after that; read and written only inside
	 * runnables on the UI thread.
	 */
	private static ProgressDialog sProgress = null;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting or has dropped is treated the same as none.
		return (info != null && info.isConnected()) ? info : null;
	}

	/**
	 * The generation of the active mobile network: 2, 3 or 4, or 0 when the active network is not
	 * mobile.
	 */
	private static int mobileGeneration() {
		NetworkInfo info = activeNetwork();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE)
			return 0;
		// The five subtypes listed count as 2G and LTE counts as 4G; every other subtype, unknown
		// ones included, falls to 3. Example: EDGE gives 2, LTE gives 4 and HSPA gives 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 3;
		}
	}

	/**
	 * "wifi", "2g", "3g", "4g", another connected type's name in lower case, or "none".
	 */
	public static String GetNetWorkType() {
		NetworkInfo info = activeNetwork();
		if (info == null)
			return "none";
		// Checked first because mobileGeneration gives 0 for wifi; a connected network that is
		// neither wifi nor mobile falls through to its own type name.
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		int generation = mobileGeneration();
		// Example: generation 4 becomes "4g".
		if (generation > 0)
			return generation + "g";
		return info.getTypeName().toLowerCase();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean is2GConnected() {
		return mobileGeneration() == 2;
	}

	public static boolean is3GConnected() {
		return mobileGeneration() == 3;
	}

	public static boolean is4GConnected() {
		return mobileGeneration() == 4;
	}

	public static boolean isInternetConnected() {
		return activeNetwork() != null;
	}

	public static int getLevel() {
		// Reads 0 until BatteryReceiver has seen a battery broadcast.
		return BatteryReceiver.getLevel();
	}

	/**
	 * The first IPv4 address of a network interface that is not loopback, or "" without one.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Four address bytes pick IPv4 over 16-byte IPv6; interfaces are taken in the
					// order the system lists them.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			// Any failure while listing is logged and treated as finding no address.
			Log.e(TAG, "getLocalIpAddress", e);
		}
		return "";
	}

	@SuppressLint("HardwareIds")
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	@SuppressLint("HardwareIds")
	public static String getDeviceId() {
		return Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean checkSDCardUsable() {
		// A card mounted read-only reports a different state, so it counts as unusable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdcardRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Where picked and captured photos are saved: the app's external cache, or its internal cache
	 * when there is no external storage.
	 */
	public static String getSdcardCachePath() {
		File dir = sActivity.getExternalCacheDir();
		if (dir == null)
			dir = sActivity.getCacheDir();
		// Creates the folder if it is absent, so callers can write into it at once; an existing
		// folder is left as it is.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Free bytes on the external storage.
	 */
	public static long getSDCardAvailaleSize() {
		StatFs stat = new StatFs(getSdcardRootPath());
		// Counts only the blocks available to the app and multiplies as long, so large cards do
		// not overflow. Example: 10 available blocks of 4096 bytes give 40960.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Free memory in bytes.
	 */
	public static long getVailMemory() {
		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Memory available across the whole system, not this process's heap.
		return info.availMem;
	}

	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}

	public static long getNativeHeapAllocateSize() {
		return Debug.getNativeHeapAllocatedSize();
	}

	public static long getNativeHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	public static int getNumberOfCPUCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * The highest cpuinfo_max_freq of all cores, in kHz, or -1 when none can be read.
	 */
	public static int getCPUMaxFreqKHz() {
		int max = -1;
		// Probes cores 0 to n-1 by index, reading the core count again on every pass.
		for (int i = 0; i < getNumberOfCPUCores(); i++) {
			File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
			try (Scanner scanner = new Scanner(file)) {
				// A file that holds no number is skipped like an absent one; cores reporting
				// 1800000 and 2400000 give 2400000.
				if (scanner.hasNextInt())
					max = Math.max(max, scanner.nextInt());
			} catch (IOException e) {
				// This core does not report its frequency.
			}
		}
		return max;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModelWithManu() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * real selects getRealMetrics, which includes the system bars; otherwise the metrics cover
	 * only the app's area.
	 */
	private static DisplayMetrics metrics(boolean real) {
		DisplayMetrics dm = new DisplayMetrics();
		if (real)
			sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		else
			sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getDPI() {
		return metrics(false).densityDpi;
	}

	/**
	 * The whole screen in pixels, system bars included.
	 */
	public static float getScreenWidth() {
		return metrics(true).widthPixels;
	}

	public static float getScreenHeight() {
		return metrics(true).heightPixels;
	}

	/**
	 * The area the app is given, in pixels.
	 */
	public static float getScreenMetricsWidth() {
		return metrics(false).widthPixels;
	}

	public static float getScreenMetricsHeight() {
		return metrics(false).heightPixels;
	}

	public static float getScreenInches() {
		DisplayMetrics dm = metrics(true);
		// Pixels divided by dots per inch on each axis, then the diagonal. Example: 1280 × 720 at
		// 320 dpi gives 4 and 2.25 inches, a diagonal of about 4.59.
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		return (float) Math.sqrt(width * width + height * height);
	}

	public static void openLink(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The system chooses which installed app views the URI.
		sActivity.startActivity(intent);
	}

	public static void showProgress(final String text) {
		// Posted to the UI thread so that scripts may call from their own thread; a call already
		// on the UI thread runs at once.
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (sProgress == null)
					sProgress = new ProgressDialog(sActivity);
				// On the reused dialog this replaces the text, and showing a dialog that is
				// already up still leaves a single dialog.
				sProgress.setMessage(text);
				sProgress.show();
			}
		});
	}

	public static void closeProgress() {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Closing before any showProgress does nothing.
				if (sProgress != null)
					sProgress.dismiss();
			}
		});
	}

	/**
	 * Ok opens apkUrl; cancel only closes the dialog.
	 */
	public static void popUpdateAlertView(String title, String info, String okStr, String cancelStr, final String apkUrl) {
		// Both buttons close the dialog, because AlertDialog buttons dismiss it once their
		// listener has run.
		AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
		builder.setTitle(title);
		builder.setMessage(info);
		builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openLink(apkUrl);
			}
		});
		builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The whole asset, or null when it can't be read.
	 */
	public static byte[] readBytesFromAssets(String path) {
		try (InputStream in = sActivity.getAssets().open(path)) {
			// Grows to hold the whole asset, and the try closes the asset stream on every path.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "readBytesFromAssets " + path, e);
			// Null rather than an empty array, so callers can tell an unreadable asset from an
			// empty one.
			return null;
		}
	}

	/**
	 * Where exported assets go: the app's external files folder, or its internal one when there is
	 * no external storage.
	 */
	private static File exportRoot() {
		File dir = sActivity.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable.
		return dir != null ? dir : sActivity.getFilesDir();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	private static boolean exportAsset(String assetPath, File target, boolean isReadOnly) {
		// The asset is opened first, so an asset that does not exist fails before the target is
		// touched and any earlier copy stays in place.
		try (InputStream in = sActivity.getAssets().open(assetPath)) {
			// Creates the folders above the file, for example config/sub for config/sub/table.txt.
			target.getParentFile().mkdirs();
			// A read-only copy from an earlier export is replaced, not written over.
			target.delete();
			try (OutputStream out = new FileOutputStream(target)) {
				copy(in, out);
			}
			if (isReadOnly)
				target.setReadOnly();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "export " + assetPath + " failed", e);
			return false;
		}
	}

	/**
	 * Copies the asset folder path, with its sub-folders, to the same path under the export root.
	 * False when the folder holds no asset or a copy fails.
	 */
	public static boolean exportResourceDirectory(String path, boolean isReadOnly) {
		AssetManager assets = sActivity.getAssets();
		try {
			// AssetManager.list gives an entry's children, and none for a file or for a path that
			// does not exist.
			String[] names = assets.list(path);
			if (names == null || names.length == 0)
				return false;
			for (String name : names) {
				// When path is empty, child is the bare name; otherwise "config" and "sub" give
				// "config/sub".
				String child = path.isEmpty() ? name : path + "/" + name;
				String[] grandChildren = assets.list(child);
				// An entry with children is treated as a folder and recursed into; one without
				// children is copied as a file to the same relative path.
				boolean ok = (grandChildren != null && grandChildren.length > 0)
						? exportResourceDirectory(child, isReadOnly)
						: exportAsset(child, new File(exportRoot(), child), isReadOnly);
				// The first failure stops the walk, and files already copied stay.
				if (!ok)
					return false;
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "exportResourceDirectory " + path, e);
			return false;
		}
	}

	/**
	 * Copies one asset, or a whole asset folder when isDirectory, to the same path under the export
	 * root.
	 */
	public static boolean exportResourceFile(String path, boolean isDirectory) {
		// A folder exported through this call is always writable.
		if (isDirectory)
			return exportResourceDirectory(path, false);
		return exportAsset(path, new File(exportRoot(), path), false);
	}

	/**
	 * Copies the asset sourcePath to the file targetPath.
	 */
	public static boolean exportResourceFile2OtherPath(String sourcePath, String targetPath, boolean isReadOnly) {
		// targetPath is used as given, outside the export root.
		return exportAsset(sourcePath, new File(targetPath), isReadOnly);
	}
}
