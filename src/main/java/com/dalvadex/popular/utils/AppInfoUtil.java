/*
 * Builds a semicolon-separated description of the device and the app.
 */
package com.dalvadex.popular.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用和设备信息
 */
public class AppInfoUtil {

	/** "android;系统版本;机型;应用版本" */
	public static String getMechineInfo(Context context) {
		// Stays empty if the package lookup fails, so the result then ends with a trailing ";".
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + ver;
	}
}
