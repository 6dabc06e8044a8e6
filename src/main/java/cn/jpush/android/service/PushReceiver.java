/*
 * Dispatches incoming broadcasts by action to push-service helpers, with every action name, extra
 * key and log text taken from the string table z that the static block fills. The branches forward
 * package-related data strings, start an installer for finished APK downloads, and display
 * notifications. Another branch either shows a styled toast or relays the intent to the target
 * application under a permission. The last handles network-state changes, which update the shared
 * flag b.b and start ServiceInterface.f or ServiceInterface.g. Lookups into z by index are valid
 * only after the static block has published the table.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver extends BroadcastReceiver
{

	/**
	 * Public static field that the static initializer sets to null after the table is built; this
	 * file never reads it.
	 */
	public static cn.jpush.android.data.DownloadTask a;

	/**
	 * Table of 52 decoded strings; onReceive uses it for every action comparison, extra key and
	 * log message.
	 */
	private static final String[] z;

	// decodes the string table; every character is XORed with a five-character key
	static
    {
    	String as[] = new String[52];
    	// State counter for the switch below; starting at -1 sends the first decoded string to the
    	// default branch and index 0.
    	int j = -1;
		String s = "";
		int i = 0;
		decode:
		do{
			char ac[] = s.toCharArray();
			int k = ac.length;
			int l = 0;
			do
			{
				char c = ac[l];
				char c1;
				// The key character cycles with the position modulo 5, so the character at index 7
				// is XORed with the key for 7 % 5 = 2.
				switch (l % 5)
				{
				case 0:
					c1 = 'A';
					break;

				case 1:
					c1 = '$';
					break;

				case 2:
					c1 = '$';
					break;

				case 3:
					c1 = 'N';
					break;

				default:
					c1 = 'v';
					break;
				}
				// XOR is its own inverse, so the same key that encoded a character restores it.
				ac[l] = (char)(c ^ c1);
				l++;
			} while (k > l);
			// Interning makes equal decoded strings share one instance.
			String s1 = (new String(ac)).intern();
			// Each case stores the string at index i, then advances j and i by one. The default
			// branch stores index 0 and sets j to 0, and case 0 stores index 1, so case n fills
			// slot n + 1. This way all 52 slots, 0 through 51, are filled in order.
			switch(j) {
				case 0 : as[i] = s1;
					j = 1;
					i = 2;
					s = "";
					break;

				case 1 : as[i] = s1;
					j = 2;
					i = 3;
					s = "";
					break;

				case 2 : as[i] = s1;
					j = 3;
					i = 4;
					s = "";
					break;

				case 3 : as[i] = s1;
					j = 4;
					i = 5;
					s = "";
					break;

				case 4 : as[i] = s1;
					j = 5;
					i = 6;
					s = "";
					break;

				case 5 : as[i] = s1;
					j = 6;
					i = 7;
					s = "";
					break;

				case 6 : as[i] = s1;
					j = 7;
					i = 8;
					s = "";
					break;

				case 7 : as[i] = s1;
					j = 8;
					i = 9;
					s = "";
					break;

				case 8 : as[i] = s1;
					j = 9;
					i = 10;
					s = "";
					break;

				case 9 : as[i] = s1;
					j = 10;
					i = 11;
					s = "";
					break;

				case 10 : as[i] = s1;
					j = 11;
					i = 12;
					s = "";
					break;

				case 11 : as[i] = s1;
					j = 12;
					i = 13;
					s = "";
					break;

				case 12 : as[i] = s1;
					j = 13;
					i = 14;
					s = "";
					break;

				case 13 : as[i] = s1;
					j = 14;
					i = 15;
					s = "";
					break;

				case 14 : as[i] = s1;
					j = 15;
					i = 16;
					s = "";
					break;

				case 15 : as[i] = s1;
					j = 16;
					i = 17;
					s = "";
					break;

				case 16 : as[i] = s1;
					j = 17;
					i = 18;
					s = "";
					break;

				case 17 : as[i] = s1;
					j = 18;
					i = 19;
					s = "";
					break;

				case 18 : as[i] = s1;
					j = 19;
					i = 20;
					s = "";
					break;

				case 19 : as[i] = s1;
					j = 20;
					i = 21;
					s = "";
					break;

				case 20 : as[i] = s1;
					j = 21;
					i = 22;
					s = "";
					break;

				case 21 : as[i] = s1;
					j = 22;
					i = 23;
					s = "";
					break;

				case 22 : as[i] = s1;
					j = 23;
					i = 24;
					s = "";
					break;

				case 23 : as[i] = s1;
					j = 24;
					i = 25;
					s = "";
					break;

				case 24 : as[i] = s1;
					j = 25;
					i = 26;
					s = "";
					break;

				case 25 : as[i] = s1;
					j = 26;
					i = 27;
					s = "";
					break;

				case 26 : as[i] = s1;
					j = 27;
					i = 28;
					s = "";
					break;

				case 27 : as[i] = s1;
					j = 28;
					i = 29;
					s = "";
					break;

				case 28 : as[i] = s1;
					j = 29;
					i = 30;
					s = "";
					break;

				case 29 : as[i] = s1;
					j = 30;
					i = 31;
					s = "";
					break;

				case 30 : as[i] = s1;
					j = 31;
					i = 32;
					s = "";
					break;

				case 31 : as[i] = s1;
					j = 32;
					i = 33;
					s = "";
					break;

				case 32 : as[i] = s1;
					j = 33;
					i = 34;
					s = "";
					break;

				case 33 : as[i] = s1;
					j = 34;
					i = 35;
					s = "";
					break;

				case 34 : as[i] = s1;
					j = 35;
					i = 36;
					s = "";
					break;

				case 35 : as[i] = s1;
					j = 36;
					i = 37;
					s = "";
					break;

				case 36 : as[i] = s1;
					j = 37;
					i = 38;
					s = "";
					break;

				case 37 : as[i] = s1;
					j = 38;
					i = 39;
					s = "";
					break;

				case 38 : as[i] = s1;
					j = 39;
					i = 40;
					s = "";
					break;

				case 39 : as[i] = s1;
					j = 40;
					i = 41;
					s = "";
					break;

				case 40 : as[i] = s1;
					j = 41;
					i = 42;
					s = "";
					break;

				case 41 : as[i] = s1;
					j = 42;
					i = 43;
					s = "";
					break;

				case 42 : as[i] = s1;
					j = 43;
					i = 44;
					s = "";
					break;

				case 43 : as[i] = s1;
					j = 44;
					i = 45;
					s = "";
					break;

				case 44 : as[i] = s1;
					j = 45;
					i = 46;
					s = "";
					break;

				case 45 : as[i] = s1;
					j = 46;
					i = 47;
					s = "";
					break;

				case 46 : as[i] = s1;
					j = 47;
					i = 48;
					s = "";
					break;

				case 47 : as[i] = s1;
					j = 48;
					i = 49;
					s = "";
					break;

				case 48 : as[i] = s1;
					j = 49;
					i = 50;
					s = "";
					break;

				case 49 : as[i] = s1;
					j = 50;
					i = 51;
					s = "";
					break;

				// The last case fills slot 51, assigns the completed table to the final field z
				// exactly once, and leaves the labelled outer loop.
				case 50 : as[i] = s1;
					z = as;
					a = null;
					break decode;

				default : as[i] = s1;
					j = 0;
					i = 1;
					s = "";
					break;
                }
			}while (true)
				;
    }

	/**
	 * Every branch returns early on missing or invalid input, so an unmatched or malformed
	 * broadcast has no effect beyond logging.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null) {
			Logger.warn(z[48], z[46]);
			return;
		}

		String action = null;

		// A failure while reading the action is logged, and the broadcast is dropped.
		try {
			action = intent.getAction();
			Logger.debug(z[48], z[41] + action);
		} catch (NullPointerException e) {
			Logger.warn(z[48], z[27]);
			return;
		}

		// nothing to do unless the application context passes this check
		if (!cn.jpush.android.e.a(context.getApplicationContext())) {
			return;
		}

		// Runs p.c first, then passes 500 to ServiceInterface.c.
		if (action.equals(z[34])) {
			cn.jpush.android.util.p.c(context);
			ServiceInterface.c(context, 500);
		}else if (action.equals(z[38])) {
			String URL = intent.getDataString();

			// The loop never repeats; each path either returns or breaks out on its first pass,
			// and the loop exists so that break can skip the remaining steps.
			do {
				if (null != URL) {
					// The data string must be longer than 8 characters after trimming and must
					// start with z[13]; substring(8) then drops the first 8 characters, so a
					// 20-character string leaves its last 12.
					if (URL.trim().length() <= 8 || !URL.startsWith(z[13])) {
						Logger.warn(z[48], z[30] + URL);

						return;
					}

					URL = URL.substring(8);

					// The stored message is looked up before i.a and ServiceInterface.b run, using
					// the same stripped string.
					String msg = cn.jpush.android.data.b.a(context, URL);

					cn.jpush.android.helpers.i.a(context, r.a(URL));
					ServiceInterface.b(context.getApplicationContext(), URL);

					try {
						if (TextUtils.isEmpty(msg))
							break;

						String[] parts = msg.split("");
						if (parts.length <= 0)
							break;

						// Fields are positional: index 0 is the message id, index 1 a package name
						// and index 2 a class name; missing fields become empty strings.
						String msgID = parts[0];

						// Result code 1002 is reported for every message found, before any
						// foreground check.
						cn.jpush.android.helpers.MessageDispatcher.reportActionResult(msgID, 1002, context);

						String packageName = parts.length < 2 ? "" : parts[1];
						String className = parts.length < 3 ? "" : parts[2];

						Logger.error();
						boolean runningDummyActivity = packageName.equals(z[20]);
						// The foreground check is skipped when the package equals z[20];
						// otherwise, when ActivityUtils.a returns false, result 1100 is also
						// reported.
						if (!runningDummyActivity) {
							boolean activityForeground = cn.jpush.android.util.ActivityUtils.a(context, URL, packageName);
							if (!activityForeground) {
								Logger.debug();

								cn.jpush.android.helpers.MessageDispatcher.reportActionResult(msgID, 1100, context);
							}
						}

						// A non-empty class name replaces the message id as the argument passed to
						// m.a.
						if (!StringUtils.isEmpty(className)) {
							msgID = className;
						}

						cn.jpush.android.api.m.a(context, msgID);
					}
					catch (Exception e) {
						e.getMessage();
						Logger.error();
						return;
					}
					break;
				} else {
					Logger.warn(z[48], action + z[15]);
					return;
				}
			} while (true);

			return;
		}
		else if (action.equals(z[31]))
		{
			// Validated and stripped the same way as the branch above, but it uses r.b and does no
			// message lookup or reporting.
			String dataString = intent.getDataString();
			if (null != dataString)
			{
				if (dataString.trim().length() <= 8 || !dataString.startsWith(z[13]))
				{
					Logger.warn(z[48], z[30] + dataString);
					return;
				}
				String packageName = dataString.substring(8);
				cn.jpush.android.helpers.i.a(context, r.b(packageName));
				ServiceInterface.b(context.getApplicationContext(), packageName);
			} else {
				Logger.warn(z[48], action + z[15]);
			}

		}else if (action.equals(z[22])) {
			ServiceInterface.b(context);
		}else if (action.equals(z[6])) {
			// Only APK download tasks are acted on; a missing extra or another task type is
			// ignored.
			cn.jpush.android.data.DownloadTask downloadTask = (cn.jpush.android.data.DownloadTask)intent.getSerializableExtra(z[1]);
			if (downloadTask != null && downloadTask.isApkTask())
			{
				// Result 1015 is reported before the installer activity is started.
				cn.jpush.android.helpers.MessageDispatcher.reportActionResult(downloadTask.messageId, 1015, context);

				cn.jpush.android.data.ApkTask apktask = (cn.jpush.android.data.ApkTask)downloadTask;
				Intent i = new Intent();
				// A receiver context is not an Activity, so Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(z[39]);
				// The intent points at the downloaded file as a file URI with MIME type z[29].
				i.setDataAndType(Uri.fromFile(new File(apktask.apkPath)), z[29]);
				context.startActivity(i);
			}
		}
		else if (action.startsWith(z[26]))
		{
			// The extra defaults to 0 when absent. When it is 0, the notification is suppressed if
			// ServiceInterface.e returns true or ActivityUtils.m returns false.
			int isForeground = intent.getIntExtra(z[44], 0);
			new StringBuilder(z[47]).append(isForeground);
			Logger.debug();
			if (isForeground == 0)
			{
				if (ServiceInterface.e(context)) {
					Logger.info();
					return;
				}

				if (!cn.jpush.android.util.ActivityUtils.m(context)) {
					Logger.info();
					return;
				}
			}

			String content = intent.getStringExtra(z[43]);
			if (StringUtils.isEmpty(content))
			{
				Logger.warn(z[48], z[21]);
				return;
			} else
			{
                String msgId = intent.getStringExtra(z[10]);
                String appKey = intent.getStringExtra(z[3]);
                String title = intent.getStringExtra(z[37]);
				// f.a builds the notification from content, app key, message id and title; a null
				// result stops handling.
				cn.jpush.android.data.a notification = cn.jpush.android.helpers.f.a(context, content, appKey, msgId, title);
				if (notification == null) {
					Logger.warn();
					return;
				} else
				{
					// The h flag is set before the notification is passed to f.a. abortBroadcast
					// then keeps an ordered broadcast from reaching lower-priority receivers.
					notification.h = true;
					cn.jpush.android.helpers.f.a(context, notification);
					abortBroadcast();
					return;
				}

			}


		}else if (action.startsWith(z[50])) {

			// The boolean extra picks between showing a toast locally and relaying the intent to
			// an application.
			boolean whereAmI = intent.getBooleanExtra(z[23], false);
			if (whereAmI) {
				String toastText = intent.getStringExtra(z[42]);
				
				// Type -1, also the default when the extra is absent, shows a plain toast; msg
				// replaces its text only when non-empty.
				int type = intent.getIntExtra(z[49], -1);
				if (type == -1) {
					String msg = intent.getStringExtra(z[25]);
					Toast t = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
					View v = t.getView();

					// The instanceof checks guard the view layout; if the toast view is not a
					// LinearLayout with a TextView first child, the default toast text and size
					// are shown.
					if (v instanceof LinearLayout) {
						View child = ((LinearLayout)v).getChildAt(0);
						if (child instanceof TextView) {
							TextView tv = (TextView)child;
							if (!StringUtils.isEmpty(msg))
								tv.setText(msg);
							tv.setTextSize(13);
						}
					}
					t.show();
				} else if (!StringUtils.isEmpty(toastText)) {
					String text1 = z[14];
					String text2 = z[16];
					String text3 = z[28];
					String text4 = z[18];
					// Types 1 and 2 replace text2 and text4 with their own strings, and any other
					// type keeps the defaults; text3 is always z[28].
					switch (type) {
					case 1:
						text2 = z[36];
						text3 = z[28];
						text4 = z[0];
						break;
					case 2:
						text2 = z[4];
						text3 = z[28];
						text4 = z[35];
						break;
					}
					String text5 = new StringBuilder()
					.append(text1)
					.append(toastText)
					.append(text2)
					.append(text3)
					.append(text4)
					.append(z[11])
					.toString();
					SpannableStringBuilder ssb = new SpannableStringBuilder(text5);
					// The colour is an ARGB int (negative because its alpha byte is 0xFF). With
					// lengths text1=3, toastText=4, text2=5, text3=2, text4=6, the three spans
					// cover [3,7), [9,12) and [14,20). As a result, the first two characters of
					// text2, all of text3 and the trailing z[11] keep the default colour.
					ssb.setSpan(new ForegroundColorSpan(-13527041),
							text1.length(),
							text1.length() + toastText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(-13527041),
							text1.length() + toastText.length() + 2,
							text1.length() + toastText.length() + text2.length() + 2 - 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(-13527041),
							text1.length() + toastText.length() + text2.length() + 2 - 2 + text3.length(),
							text1.length() + toastText.length() + text2.length() + 2 - 2 + text3.length() + text4.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The toast is created with the plain text, then its TextView is given the
					// coloured builder when the layout check passes.
					Toast t = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
					View v = t.getView();
					if (v instanceof LinearLayout) {
						View child = ((LinearLayout)v).getChildAt(0);
						if (child instanceof TextView) {
							TextView tv = (TextView)child;
							if (ssb != null)
								tv.setText(ssb);
							tv.setTextSize(13);
						}
					}
					t.show();
				}
			} else {
				String msgId = intent.getStringExtra(z[33]);
				if (!StringUtils.isEmpty(msgId)){
					String title = intent.getStringExtra(z[5]);
					new StringBuilder(z[51]).append(title);
					Logger.debug();
					// The condition is 1 only when title is exactly the empty string, so result
					// 1000 is reported when title is null or non-empty.
					if (1 != (title != null && "".equals(title) ? 1 : 0))
						cn.jpush.android.helpers.MessageDispatcher.reportActionResult(msgId, 1000, context);
				}
				
				// When ActivityUtils.a returns false for action z[32], ActivityUtils.e is called
				// instead of relaying the intent.
				if (!cn.jpush.android.util.ActivityUtils.a(context, z[32], true))
				{
					Logger.debug(z[48], z[8]);
					cn.jpush.android.util.ActivityUtils.e(context);
				} else
				{
					Intent intent2 = new Intent(z[32]);
					// The relayed intent carries all original extras. Its category is the target
					// package, which falls back to this application's package when the extra is
					// empty.
					intent2.putExtras(intent.getExtras());
					String packageName = intent.getStringExtra(z[9]);
					if (StringUtils.isEmpty(packageName))
						packageName = context.getPackageName();
					intent2.addCategory(packageName);
					new StringBuilder(z[7]).append(packageName);
					Logger.info();
					// The permission passed is the package name followed by z[2], so only
					// receivers holding that permission get the relayed intent.
					context.sendBroadcast(intent2, (new StringBuilder()).append(packageName).append(z[2]).toString());
				}
			}
		} else if (action.equalsIgnoreCase(z[17])) {
			// A missing NetworkInfo extra stops handling before any state change.
			NetworkInfo networkInfo = intent.getParcelableExtra(z[12]);
			if (networkInfo == null) {
				Logger.warn();
				return;
			}

			new StringBuilder(z[24]).append(networkInfo.toString());
			Logger.debug();
			// MMS and SUPL networks are ignored
			if (ConnectivityManager.TYPE_MOBILE_MMS == networkInfo.getType()
					|| ConnectivityManager.TYPE_MOBILE_SUPL == networkInfo.getType()) {
				Logger.debug();
				return;
			}

			// The no-connectivity flag wins over the reported state. Connected calls
			// ServiceInterface.f, sets b.b true and drains any queued downloads. Disconnected
			// matches the no-connectivity case, and other states only log, leaving b.b unchanged.
			boolean NoConnectivity = intent.getBooleanExtra(z[45], false);
			boolean connected = false;
			if (NoConnectivity) {
				Logger.debug();
				b.b = false;
				ServiceInterface.g(context);
			} else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
				Logger.debug();
				ServiceInterface.f(context);
				b.b = true;
				connected = true;
				if (DownloadService.hasQueue()) {
					DownloadService.processQueue(context);
				}
			} else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
				Logger.debug();
				b.b = false;
				ServiceInterface.g(context);
			} else {
				new StringBuilder(z[19]).append(networkInfo.getState()).append(z[40]);
				Logger.debug();
			}
			// The value passed is true only after the connected branch. Early returns for a null
			// extra or ignored network types skip this call.
			cn.jpush.android.util.ActivityUtils.a(context, connected);
		}
	}
}
