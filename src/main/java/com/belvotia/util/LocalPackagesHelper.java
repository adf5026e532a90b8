/*
 * Tells whether a package, named directly or read from an APK file, is installed, using AppTools'
 * version-name lookup.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class LocalPackagesHelper {

	public static boolean hasPackage(Context context, String pkg) {
		return AppTools.isPackageExists(context, pkg);
	}

	/** True when the APK file's package is installed. */
	public static boolean isInstalledApkByPath(Context context, String apkPath) {
		// A path that is not a readable APK gives null info, and so false.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info != null && hasPackage(context, info.packageName);
	}
}
