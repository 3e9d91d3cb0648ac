package com.norvirel.app.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class SysUtils {

	/** The installed version code, or -1 when it can't be read. */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 is below any real version code, so comparisons treat it as oldest.
			return -1;
		}
	}
}
