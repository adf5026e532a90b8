/*
 * Shows a web page in the activity's WebView with JavaScript and DOM storage turned on, under a
 * title set from a string resource. Pressing back moves back through the WebView's history first,
 * and only falls through to the activity's normal back handling when there is no history left. The
 * WebView is stopped and destroyed when the activity is destroyed.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Util;

public class MoreGamesActivity extends FatherActivity {
	
	private WebView mWebView;
	private String mUrl = "http://m.gameplatform.example";
	
	private TextView mTextTile;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_moregamesactivity", "layout"));
		mTextTile = (TextView)findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));		
		mTextTile.setText(Util.getResID(this, "float_window_more_games", "string"));
		
		mWebView = (WebView) findViewById(Util.getResID(this, "float_window_webview_moregames", "id"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links on the page load inside this WebView instead of being
        // handed off to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity is not closed while the page
		// still has history to go back to.
		if ( keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
	}
}
