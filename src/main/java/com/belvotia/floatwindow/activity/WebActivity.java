/*
 * Opens the platform's personal-center page in a WebView with JavaScript and DOM storage on, and
 * hands this activity to the page through the two bridges. accountQuitUserName and switchServer
 * forward to the game's listeners in Operate.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.webview.jshook.JSHook;
import com.belvotia.webview.jshook.Login;

/**
 * The sidebar: the platform's personal-center page with the JSHook ("android") and Login ("Login") bridges.
 */
public class WebActivity extends FatherActivity {

	private WebView mWebView;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called first so FatherActivity requests the no-title feature before setContentView, as
		// Android requires.
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_webactivity", "layout"));
		mWebView = (WebView) findViewById(Util.getResID(this, "float_window_webview_sidebar", "id"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link loads inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		// Added before loadUrl so the page finds both objects when it loads.
		mWebView.addJavascriptInterface(new JSHook(this, mWebView, Conet.qid), "android");
		mWebView.addJavascriptInterface(new Login(this), "Login");
		mWebView.loadUrl("http://m.gameplatform.example/user/center?uid=" + Conet.uid + "&gid=" + Conet.gid);
	}

	/** Tells the game to switch account, as AccountCenterActivity's 切换账号 does, and closes the sidebar. */
	public void accountQuitUserName() {
		if (Operate.floatViewListener != null) {
			Operate.floatViewListener.onChangeAccountButtonClicked();
		}
		// Closes even when no listener is set.
		finish();
	}

	public void switchServer() {
		if (Operate.switchGameServerListener != null) {
			Operate.switchGameServerListener.switchGameServerListener();
		}
	}
}
