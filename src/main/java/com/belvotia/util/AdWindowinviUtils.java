/*
 * Reuses the red-packet popup with a URL the caller gives, and acts as its share listener. The
 * page can therefore open a 微信好友/朋友圈 chooser that shares the page URL and title through the JS
 * hook. initDialog must run before showDialog or onShowShareWindow, because it stores the activity
 * and URL they use.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;
import com.belvotia.interfaces.OnShowShareWindowListener;

/**
 * 邀请（及充值）弹窗：同红包弹窗，页面可打开分享选择，分享当前页面。
 */
public class AdWindowinviUtils extends AdWindowRedPopupUtils implements OnShowShareWindowListener {
	private Activity activity;
	private String url;

	public void initDialog(Activity activity, String url, DialogInterface.OnDismissListener listener, CheckWindowDialogCheckIgnoreListener ignoreListener, int second) {
		this.activity = activity;
		this.url = url;
		create(activity, url, listener, ignoreListener, this);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void showDialog(Activity activity, String url, DialogInterface.OnDismissListener listener, CheckWindowDialogCheckIgnoreListener ignoreListener, int second) {
		// Swapped in before showing, so the checkbox reports to this call's listener.
		this.ignoreListener = ignoreListener;
		showDialog(activity, listener, second);
	}

	public void onResume() {
		webView.onResume();
	}

	public void onPause() {
		webView.onPause();
	}

	@Override
	public void onShowShareWindow() {
		// The request arrives from the page's JavaScript thread, so the chooser is built on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// which: 0 好友, 1 朋友圈 (the share type WxShareUtils reads)
						jsHook.to_Share(url, webView.getTitle(), "", "", String.valueOf(which));
					}
				}).show();
			}
		});
	}
}
