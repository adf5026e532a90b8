/*
 * Opens a fixed URL in a WebView that is looked up by resource id, with JavaScript enabled, under
 * a title set from a string resource. The inner client loads every link the page follows in the
 * same view.
 */
package com.belvotia.floatwindow.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Util;

public class PlatformCoinActivity extends FatherActivity {

	Context mContext;
	private TextView mTextTile;
	private TextView mTextRechargeMoney;
	private TextView mTextDiscount;
	private TextView mTextAfterRecharge;
	private TextView mTextRechargeHint;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_platformcoinactivity", "layout"));
		mTextTile = (TextView)findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));		
		mTextTile.setText(Util.getResID(this, "float_window_recharge", "string"));
		
		webview=(WebView)findViewById(Util.getResID(this,"kefu_", "id"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://api.gameplatform.example/announcement/info");
		webview.setWebViewClient(new HelloWebViewClient());
		
	}
	
/**
 * Loads each requested URL into the view it came from and returns true. This keeps all navigation
 * inside this WebView rather than opening an external browser, including redirects and links the
 * page's scripts trigger.
 */
private class HelloWebViewClient extends WebViewClient{             
            
            @Override               
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  view.loadUrl(url);
                 return true;                               
            }       
      }
}
