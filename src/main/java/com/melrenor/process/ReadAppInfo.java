/*
 * Reads the app's own package name, label and version from PackageManager, plus the device model
 * and OS release from Build, and returns them as string pairs. A failed package lookup is logged
 * through Fwind, and the entries not yet filled keep the empty string they started with.
 */
package com.melrenor.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fwind.util.Fwind;

import java.util.HashMap;

/**
 * 获取应用相关信息
 * **/
public class ReadAppInfo {
	
	Context mContext; 
	public ReadAppInfo(Context context) {
		mContext = context;
	}
	
	    /**
	     * Always returns a new map with exactly the keys pkgName, appName, appVersion and
	     * deviceInfo, so callers can read every key without checking whether it is present.
	     */
	    public HashMap<String, String> getAppInfo(){
	    	HashMap<String, String> service_info_map = new HashMap<String, String>();
			String package_name = "";
			String app_name = "";
			String app_version = "";
			String device_info = "";
			try {
				PackageManager packageManager = mContext.getPackageManager();
				package_name = mContext.getPackageName();
				PackageInfo info = packageManager.getPackageInfo(package_name,
						PackageManager.GET_ACTIVITIES);
				if (info != null) {
					String versionName = info.versionName == null ? "null" : info.versionName;
					String versionCode = info.versionCode + "";
					// Version is name plus code in parentheses: versionName "1.2" with versionCode
					// 5 gives "1.2(5)"; a missing name appears as the text "null".
					app_version = versionName + "(" + versionCode + ")";
				}
				app_name = info.applicationInfo.loadLabel(packageManager)
						.toString();
				device_info = Build.MODEL + " " + Build.VERSION.RELEASE;
			} catch (PackageManager.NameNotFoundException e) {
				// The package name is already set by this point, so after this failure only the
				// name, version and device entries stay empty.
				Fwind.fwindlog("an error occured when collect package info:" + e);
			}
			service_info_map.put("pkgName", package_name);
			service_info_map.put("appName", app_name);
			service_info_map.put("appVersion", app_version);
			service_info_map.put("deviceInfo", device_info);
			return service_info_map;
	    }
	
}
