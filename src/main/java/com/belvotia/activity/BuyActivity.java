package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Timer;

public class BuyActivity extends Activity {

    private long timeout = 10000;
    private WebView mWebView;
    private String urls;
    private String orderid;
    private Timer timer;
    private Dialog dialog;
    private Handler mHandler = new Handler();
    /**
     * Set only in the success-address branch; onDestroy reads it to choose between the two
     * callbacks.
     */
    private boolean ispaySuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Util.getResID(this, "ledi_g_buy", "layout"));
        Intent intent = this.getIntent();
        urls = intent.getStringExtra("url");
        orderid = intent.getStringExtra("orderid");
        mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));
        // JavaScript, DOM storage and file access are enabled for the payment page, and wide
        // viewport with overview mode fits the page to the screen width.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setUseWideViewPort(true); 
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true); 
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.requestFocus();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.startsWith("payment://success")) {
                    // The intent is kept in Operate.startServiceIntent, which the back-key path
                    // also writes, so each use overwrites the previous one.
                    Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("orderid", orderid);
                    Operate.startServiceIntent.putExtras(bundle);
                    BuyActivity.this.startService(Operate.startServiceIntent);
                    ispaySuccess = true;
                    finish();
                }

            }


        });
        mWebView.loadUrl(urls);
    }

    @Override
    protected void onDestroy() {
        // Each destroyed instance reports exactly one of the two callbacks, and only if a callback
        // is registered.
        if(ispaySuccess){
        	if (Operate.sdk44755PayCallBack != null) {
        		Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
			}
        }else {
        	if (Operate.sdk44755PayCallBack != null) {
				Operate.sdk44755PayCallBack.payFail("支付失败");
			}
		}
        
        finish();
        super.onDestroy();
    }

    /**
     * dialogShow and dialogDismiss manage a centered loading dialog; dialogDismiss does nothing if
     * dialogShow was never called.
     */
    public void dialogShow() {
        dialog = new Dialog(this, Util.getResID(this, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(this, "ledi_load_dialog", "layout"));
        Window window = dialog.getWindow();
        window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) starts the service and finishes; every back
        // event is still consumed, repeats included, and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("orderid", orderid);
            Operate.startServiceIntent.putExtras(bundle);
            startService(Operate.startServiceIntent);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
