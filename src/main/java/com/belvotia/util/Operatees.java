/*
 * Reports a login to the platform's report endpoint on a background thread, sending uid, user
 * name, game and channel ids, oaid and device. The response is only logged, and dologin returns at
 * once.
 */
package com.belvotia.util;

import android.app.Activity;
import android.util.Log;

import com.belvotia.floatwindow.net.HttpUtil;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Reports a completed login to the platform.
 */
public class Operatees {
	private static final String URL_LOGIN_REPORT = "https://api.gameplatform.example/sdk/login_report";

	public static void dologin(Activity activity, final String uid, final String userName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = HttpUtil.getData(URL_LOGIN_REPORT, new NameValuePair[] {
						new NameValuePair("uid", uid),
						new NameValuePair("user", userName),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("oaid", Conet.oaid),
						new NameValuePair("device", "android"), });
				Log.i("Operatees", "dologin: " + answer);
			}
		}).start();
	}
}
