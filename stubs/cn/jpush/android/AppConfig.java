// Stand-in for the JPush SDK's app configuration (not served); reads JPUSH_APPKEY from the manifest meta-data.
package cn.jpush.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;

public class AppConfig {
	public static String appKey;
	public static boolean serviceRunning;
	public static boolean appForeground;
	public static boolean keepAliveEnabled;
	public static boolean debugEnabled;

	public static boolean init(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			appKey = meta == null ? null : meta.getString("JPUSH_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			appKey = null;
		}
		if (StringUtils.isEmpty(appKey)) {
			Logger.error("AppConfig", "JPUSH_APPKEY missing in the manifest");
			return false;
		}
		return true;
	}
}
