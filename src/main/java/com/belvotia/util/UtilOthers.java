/*
 * Opens the login dialog, MainPagerActivityDialog, with the ledi_myDialogTheme style found by
 * name.
 */
package com.belvotia.util;

import android.app.Activity;

import com.belvotia.activity.MainPagerActivityDialog;

public class UtilOthers {
	public static void openLoginDialog(Activity activity) {
		new MainPagerActivityDialog(activity, Util.getResID(activity, "ledi_myDialogTheme", "style")).show();
	}
}
