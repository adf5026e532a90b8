/*
 * Gates the app's main activity behind a one-time consent dialog. onCreate reads two manifest
 * meta-data values that choose between an inline HTML notice with links to bundled asset pages and
 * a remote policy page. If acceptance is already stored in the PlayerPrefs preferences, it starts
 * the main activity at once; otherwise it shows a non-cancelable dialog hosting a WebView. The
 * dialog's buttons come back to onClick, which stores acceptance or refusal. showSubView records
 * whether a linked page was opened, so the negative button returns to a fresh notice instead of
 * quitting, and the size fields carry WebView dimensions across successive dialogs.
 */
package com.obtario.hzdlm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyActivity extends Activity implements DialogInterface.OnClickListener{

    /**
     * Default for local mode; onCreate overwrites it with the meta-data value, and getBoolean
     * gives false for an absent key, which selects remote mode.
     */
    boolean useLocalHtml = true;
    String privacyUrl = "https://privacy.example/policy";
    /**
     * Set once a bundled agreement page is opened from the notice and cleared after the negative
     * button reopens the notice; it decides what that button does and which height resizeWebView
     * records.
     */
    boolean showSubView;

    final String htmlStr = "为了更好地为您提供与游戏相关的服务，我们会根据您使用的具体功能需要，收集必要的用户信息。您可以通过阅读<a href=\"file:///android_asset/user_agreement.html\">《用户协议》</a>和<a href=\"file:///android_asset/privacy_agreement.html\">《隐私政策》</a>了解我们收集、使用、存储、分享个人信息的情况，以及对您个人隐私的保护措施。如您同意，请点击下方【同意】接受我们的服务。" +
            "<br><br><b>权限使用目的说明：</b>"+
            "<br><b>读取扩展存储权限</b>"+
            "<br><i>存储游戏资源，保存游戏进度</i>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both values come from meta-data on this activity's own manifest entry; if the lookup
            // throws, the field defaults above are kept.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),PackageManager.GET_META_DATA);
            useLocalHtml = activityInfo.metaData.getBoolean("useLocalHtml");
            privacyUrl = activityInfo.metaData.getString("privacyUrl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A stored acceptance skips the dialog entirely, so the prompt appears only until the
        // positive button has been tapped once.
        if (GetPrivacyAccept()) {
            EnterUnityActivity();
        } else {
            ShowPrivacyDialog();
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SetPrivacyAccept(true);
                EnterUnityActivity();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // While an agreement page is displayed, the negative button acts as back: the
                // click dismisses the current dialog and a new one is built with the notice. The
                // flag is cleared before that new WebView finishes loading, so its resize sees the
                // notice state.
                if (showSubView) {
                    ShowPrivacyDialog();
                    showSubView = false;
                }else {
                    // Refusal goes under its own key and PrivacyAccepted is left untouched, so the
                    // next launch shows the dialog again.
                    SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", MODE_PRIVATE).edit();
                    editor.putBoolean("PrivacyRefuse", true);
                    editor.apply();
                    finish();
                }
                break;
        }
    }

    /**
     * Dimensions recorded by resizeWebView and shared by every dialog this activity builds; zero
     * means not yet measured.
     */
    int originW = 0, originH = 0,originH1 = 0;
    boolean showView;
    private void ShowPrivacyDialog() {
        // A new WebView per dialog, so the negative-button path starts again at the inline notice
        // rather than the last page shown.
        final WebView webView = new WebView(this);
        webView.clearCache(true);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        if (useLocalHtml) {
            // The base URL is null; the links still work because they are absolute file URLs
            // caught by shouldOverrideUrlLoading.
            webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8",null);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    showSubView = true;
                    String s = request.getUrl().toString();
                    Log.i("ShowPrivacyDialog",s);
                    if (s.startsWith("file:///android_asset/")) {
                        // Only the last path segment is kept, so the page is always loaded from
                        // the top of the asset folder. The title change is made on the activity,
                        // not on the dialog.
                        String fileName = s.substring(s.lastIndexOf('/') + 1);
                        Log.i("ShowPrivacyDialog",fileName);
                        view.loadUrl("file:///android_asset/" + fileName);
                        if (fileName.equals("privacy_agreement.html")) {
                            setTitle("隐私政策");
                        }else if (fileName.equals("user_agreement.html")) {
                            setTitle("用户协议");
                        }

                        return true;
                    }
                    // Any other URL is left for the WebView to load itself.
                    return false;

                }

                @Override
                public void onPageFinished(WebView view, String s) {
                    super.onPageFinished(view, s);
                    String title = view.getTitle();
                    //开启javascript设置
                    view.getSettings().setJavaScriptEnabled(true);
                    Log.i("PrivacyActivity", "onPageFinished "+s+" "+title);
                    String fileName;
                    // Runs on every finished page, so the first notice load is what takes the
                    // initial measurements.
                    resizeWebView(view);
                    fileName = s.substring(s.lastIndexOf('/') + 1);
                    Log.i("PrivacyActivity", "onPageFinished "+s+" "+title+ " "+getTitle());
                    if (fileName.equals("privacy_agreement.html")) {
                        Log.i("PrivacyActivity", " privacy_agreement");
                    }else if (fileName.equals("user_agreement.html")) {
                        Log.i("PrivacyActivity", " user_agreement");
                    }
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }else{
            // In remote mode every link is loaded inside the same view, and the first load error
            // reloads it once.
            webView.loadUrl(privacyUrl);
            webView.setWebViewClient(new WebViewClient() {
                private boolean reloaded;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String s) {
                    view.loadUrl(s);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (!reloaded) {
                        reloaded = true;
                        view.reload();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String s) {
                    super.onPageFinished(view, s);

                }

            });

        }
        Log.i("PrivacyActivity", webView.getWidth()+" "+webView.getHeight());
        // Both are zero for the first dialog, so only later dialogs get a minimum size from
        // earlier measurements.
        webView.setMinimumWidth(originW);
        webView.setMinimumHeight(originH);
        AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyActivity.this);
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // the two buttons.
        builder.setCancelable(false);
        builder.setView(webView);
        builder.setTitle("游玩须知");
        builder.setNegativeButton("退出", this);
        builder.setPositiveButton("同意", this);
        builder.create().show();
    }

    /**
     * Measures the WebView and, once all three sizes are known, fixes the size of its parent; each
     * call also makes the WebView fill that parent. Trace: the first notice finishes at 900x600,
     * so originW=900 and originH=600. Opening a link changes nothing, because originH1 is still 0.
     * When the negative button rebuilds the notice and it finishes at height 400, originH1 becomes
     * 400 and the parent is set to 900 by 600, since showSubView is false.
     */
    private void resizeWebView(WebView view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        Log.i("PrivacyActivity", parentView.getWidth()+" 1 "+parentView.getHeight());
        if (originH != 0 && originH1 <= originH && !showSubView) {
            originH1 = view.getHeight();
        }
        if (originH == 0 && showSubView) {
            originH = view.getHeight();
        }
        if (originW > 0 && originH > 0 && originH1 > 0){
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            layoutParams.width = originW;
            layoutParams.height = showSubView ? originH1 : originH;
            parentView.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        // Width and notice height are taken only once, from the first page that finishes while
        // they are still zero.
        if (originW == 0) {
            originW = view.getWidth();
        }
        if (originH == 0 && !showSubView) {
            originH = view.getHeight();
        }
        Log.i("PrivacyActivity", originW + " 2 " + originH + " 2 " + originH1);
    }

    /**
     * Explicit intent by class name, so the target must be declared in this app's manifest; this
     * activity is not finished here.
     */
    private void EnterUnityActivity() {
        Intent intent = new Intent();
        intent.setClassName(this,"com.obtario.hzdlm.sdk44755.MainActivity");
        startActivity(intent);
    }

    private void SetPrivacyAccept(boolean value)
    {
        SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("PrivacyAccepted", value);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install or cleared app data shows the dialog.
     */
    private boolean GetPrivacyAccept()
    {
        SharedPreferences preferences = getSharedPreferences("PlayerPrefs", MODE_PRIVATE);
        return preferences.getBoolean("PrivacyAccepted", false);
    }
}
