/*
 * Shows a dialog that the back key cannot cancel, with a WebView page, a close button that unlocks
 * after a countdown, and an "ignore" checkbox that reports the popup type. create builds the
 * dialog, web view and listeners. showDialog then restarts the countdown and shows the dialog, so
 * initDialog must run first. The tick runnable on the main-looper handler shares the left counter
 * with showDialog and onDestroy, and both remove pending ticks. The page can also close the dialog
 * through the JavaScript bridge.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;
import com.belvotia.interfaces.OnShowShareWindowListener;
import com.belvotia.webview.jshook.MyJSHook;

/**
 * 红包弹窗：WebView 显示弹窗页，关闭按钮在倒计时结束后可用，勾选"不再提示"后该类型不再弹出。
 */
public class AdWindowRedPopupUtils {
	private static final String RED_POPUP_URL = "http://m.popup-host.example/sdk_popup/red_popup";

	protected Dialog dialog;
	protected WebView webView;
	protected MyJSHook jsHook;
	/**
	 * Reported to ignoreListener when the box is checked; it defaults to 1 unless a subclass
	 * changes it.
	 */
	protected int type = 1;
	protected CheckWindowDialogCheckIgnoreListener ignoreListener;
	private Button close;
	/**
	 * Seconds still to count down before the close button unlocks.
	 */
	private int left;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Each run shows the remaining seconds and reposts itself one second later. For second=3 it
	 * shows 关闭(3), 关闭(2) and 关闭(1), and at 3 s it shows 关闭 with the button enabled. For second=0
	 * the button is enabled at once.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (left <= 0) {
				close.setText("关闭");
				close.setEnabled(true);
				return;
			}
			close.setText("关闭(" + left + ")");
			left--;
			handler.postDelayed(this, 1000);
		}
	};

	public void initDialog(Activity activity, DialogInterface.OnDismissListener listener, CheckWindowDialogCheckIgnoreListener ignoreListener, int second) {
		create(activity, RED_POPUP_URL, listener, ignoreListener, null);
	}

	public void showDialog(Activity activity, DialogInterface.OnDismissListener listener, int second) {
		dialog.setOnDismissListener(listener);
		// Removing pending ticks first keeps a repeated show from running two countdowns that
		// would both decrement left.
		handler.removeCallbacks(tick);
		left = second;
		close.setEnabled(false);
		// Runs the first tick right away so the button already shows the count when the dialog
		// appears.
		tick.run();
		dialog.show();
	}

	public void onDestroy() {
		// Pending ticks are removed so none touches the button after the dialog is gone.
		handler.removeCallbacks(tick);
		dialog.dismiss();
		webView.destroy();
	}

	protected void create(final Activity activity, String url, DialogInterface.OnDismissListener listener,
			CheckWindowDialogCheckIgnoreListener ignore, OnShowShareWindowListener share) {
		ignoreListener = ignore;
		dialog = new Dialog(activity);
		dialog.setContentView(Util.getResID(activity, "ad_window_popup", "layout"));
		// Not cancelable, so the dialog closes only through the close button or the page's
		// request.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(listener);
		webView = (WebView) dialog.findViewById(Util.getResID(activity, "ad_window_webview", "id"));
		close = (Button) dialog.findViewById(Util.getResID(activity, "ad_window_close", "id"));
		CheckBox ignoreBox = (CheckBox) dialog.findViewById(Util.getResID(activity, "ad_window_ignore", "id"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// 页面调用 closeWindow 时关闭弹窗（JS 线程调用，回到主线程）
		jsHook = new MyJSHook(activity, webView, Conet.qid, share, null, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
		// Pages reach jsHook under the JavaScript name wxShare.
		webView.addJavascriptInterface(jsHook, "wxShare");
		webView.loadUrl(url);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ignoreBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking reports; unchecking the box calls nothing.
				if (isChecked) {
					ignoreListener.onChecked(type);
				}
			}
		});
	}
}
