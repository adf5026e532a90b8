/*
 * Downloads the file at a URL on a new thread into FileHelper's base folder, naming it after the
 * URL path's last segment. It then calls the page's onAndroidCallJs with cmd_download and a JSON
 * object of apkName and status. The constructor must run first, because it sets the context that
 * FileHelper's path lookup reads.
 */
package com.belvotia.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.belvotia.util.JsonUtils;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads an APK into FileHelper's folder on a worker thread and tells the page (onAndroidCallJs cmd_download).
 */
public class DownloadHelper {
	private Activity activity;
	private WebView webView;

	public DownloadHelper(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		FileHelper.context = activity.getApplicationContext();
	}

	public void downloadApk(final String url) {
		new Thread() {
			@Override
			public void run() {
				String apkName = "";
				String status = "success";
				try {
					String path = new URL(url).getPath();
					// A path of /files/game.apk gives game.apk; a path ending in '/' gives an
					// empty name, so the folder itself is opened and the catch reports fail.
					apkName = path.substring(path.lastIndexOf('/') + 1);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(new File(FileHelper.getBaseFilePath(), apkName));
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					status = "fail";
				}
				// Insertion order keeps apkName before status in the JSON.
				Map<String, String> info = new LinkedHashMap<String, String>();
				info.put("apkName", apkName);
				info.put("status", status);
				final String json = JsonUtils.toJson(info);
				// WebView must be called on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:onAndroidCallJs('cmd_download','" + json + "')");
					}
				});
			}
		}.start();
	}
}
