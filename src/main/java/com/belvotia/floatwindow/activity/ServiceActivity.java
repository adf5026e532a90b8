/*
 * Shows a help page in a WebView, with JavaScript enabled and a title from a string resource. The
 * page URL carries Conet.gid as its gid query parameter. The inner client keeps every link the
 * page follows inside the same view.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class ServiceActivity extends FatherActivity {
	private WebSettings mSettings;
	private TextView mTextTile;
	private String mQq = "123456789";
	private TextView mTextViewQq;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_customserviceactivity", "layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_custom_service",
				"string"));
		
		webview=(WebView)findViewById(Util.getResID(this,"webview2", "id"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Conet.gid is joined onto the URL as it is; for example, a gid of 42 ends the URL with
		// ?gid=42.
		webview.loadUrl("http://m.gameplatform.example/kefu/info?gid="+Conet.gid);
		webview.setWebViewClient(new HelloWebViewClient());

	}
	
	/**
	 * Loads each URL in the given view and returns true, so links stay inside this activity's
	 * WebView.
	 */
	private class HelloWebViewClient extends WebViewClient{             
          
        @Override               
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
           return true;                               
      }       
} 
}
