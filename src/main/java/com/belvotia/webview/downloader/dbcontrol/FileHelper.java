package com.belvotia.webview.downloader.dbcontrol;

import android.content.Context;
import android.os.Environment;

/**
 * The app's download folder. context is set by DownloadHelper, which JSHook creates before it asks for the folder.
 */
public class FileHelper {
	public static Context context;

	public static String getBaseFilePath() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
	}
}
