/*
 * Starts the system package installer for an APK file through a FileProvider content URI and
 * reports the outcome to a callback. It can instead open a URL in a browser, posted to the main
 * looper.
 */
package com.belvotia.webview.downloader.installapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands an APK to the system installer, or a download address to the browser.
 */
public class InstallUtils {

	public interface InstallCallBack {
		void onSuccess();

		void onFail(Exception e);
	}

	/**
	 * A missing file is reported through onFail without touching the installer.
	 */
	public static void installAPK(Context context, String path, InstallCallBack callBack) {
		File file = new File(path);
		if (!file.exists()) {
			callBack.onFail(new FileNotFoundException(path));
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The authority must match a FileProvider declared as the package name plus
			// .fileprovider; otherwise getUriForFile throws and the catch calls onFail.
			Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.setDataAndType(apk, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
			// Success only means the installer screen was started, not that the install finished.
			callBack.onSuccess();
		} catch (Exception e) {
			callBack.onFail(e);
		}
	}

	/** Callers are worker threads: the browser is started from the main thread. */
	public static void installAPKWithBrower(final Context context, final String url) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}
}
