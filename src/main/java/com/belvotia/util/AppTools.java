package com.belvotia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppTools {

	/** Starts the package's launcher activity; does nothing when it has none. */
	public static void startAppSafe(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static boolean isPackageExists(Context context, String pkg) {
		return getPackageVersionName(context, pkg) != null;
	}

	/** Null when the package is not installed. */
	public static String getPackageVersionName(Context context, String pkg) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
