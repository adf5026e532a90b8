/*
 * Shows a themed agreement dialog whose web view loads Conet.login_userxieyi. onCreateInit keeps
 * the activity and dismiss listener in static fields, builds the dialog, and then initView wires
 * the web view and confirm button and shows it. Links clicked in the page stay inside the dialog's
 * web view, and the confirm button dismisses the dialog, which runs the caller's dismiss listener.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class AgreementDialog {
	private static Dialog dialog;
	private static Activity mActivity;
	private static DialogInterface.OnDismissListener listener;
	public static View.OnClickListener mListener;
	private static WebView mWebView;
	private static Button mButton;
	
	
	public static void onCreateInit(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
		mActivity = activity;
		listener = onDismissListener;
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_login_agreement", "layout"));

		// Registered before initView shows the dialog, so the caller's listener is in place before
		// any dismissal can happen.
		dialog.setOnDismissListener(listener);
		initView();
		
	}

	private static void initView() {
		mWebView = (WebView) dialog.findViewById(Util.getResID(mActivity, "agreement_webview", "id"));
		mButton = (Button) dialog.findViewById(Util.getResID(mActivity, "agreement_sure", "id"));
		
		mWebView.loadUrl(Conet.login_userxieyi);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The id is looked up again on each click and compared with the clicked view; only
				// the confirm button dismisses.
				if(v.getId()==Util.getResID(mActivity, "agreement_sure", "id")){
					dialog.dismiss();
				}
			}
			
		};
		
		mButton.setOnClickListener(mListener);
		
		dialog.show();
	}
	
	//解决页面点击跳转浏览器现象
			private static class HelloWebViewClient extends WebViewClient {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the app handled the navigation, and the
					// explicit loadUrl then fetches the page in place.
					view.loadUrl(url);
					return true;
				}
			}
}
