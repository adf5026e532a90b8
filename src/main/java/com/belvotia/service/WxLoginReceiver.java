package com.belvotia.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Hears the WeChat auth code (local broadcast from WXEntryActivity), logs in at the platform with it and
 * completes the login as a password login does. Registered by Operate.init with the game activity.
 */
public class WxLoginReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.belvotia.service.WX_LOGIN";
	private final Activity activity;

	public WxLoginReceiver(Activity activity) {
		this.activity = activity;
	}

	public static Intent getInstallIntent(Context context, String code) {
		return new Intent(ACTION).putExtra("code", code);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String code = intent.getStringExtra("code");
		new Thread() {
			@Override
			public void run() {
				final String answer = HttpUtil.getData("https://api.gameplatform.example/login/wx_login", new NameValuePair[] {
						new NameValuePair("code", code), new NameValuePair("gid", Conet.gid),
						new NameValuePair("qid", Conet.qid), new NameValuePair("oaid", Conet.oaid) });
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainPagerActivityDialog.afterLogin(activity, answer);
					}
				});
			}
		}.start();
	}
}
