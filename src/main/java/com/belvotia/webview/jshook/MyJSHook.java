/*
 * Another JavaScript bridge for a WebView in a plain Activity, centred on sharing. It forwards
 * close and share-window requests to listeners, launches apps or opens links, shares pages or
 * images through WxShareUtils, and saves images to the gallery. Share methods read the WeChat app
 * id from stored server info; without one they call share2Box, which either broadcasts to an
 * installed box or downloads Conets.url. Image fetches run on worker threads in to_Share and
 * savep, and their results are posted back with runOnUiThread.
 */
package com.belvotia.webview.jshook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.bean.MessageShare2BoxInfoBean;
import com.belvotia.interfaces.OnShowShareWindowListener;
import com.belvotia.interfaces.WebClickCloseListener;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.ImageUtil;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.belvotia.util.WxShareUtils;
import com.belvotia.webview.DownloadHelper;
import com.zhuanqianyouxi.qt.receiver.UserAccountReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * js调用安卓的注入接口
 */
public class MyJSHook {
    /**
     * Stays null until share2Box first needs a download, because the constructor does not set it.
     */
    DownloadHelper downloadHelper;
    private String qid;

    private WebView mWebView;
    private Activity activity;

    private WebClickCloseListener webClickCloseListener;

    private DialogInterface.OnDismissListener dismissListener;

    private OnShowShareWindowListener onShowShareWindowListener;

    /**
     * Any of the listeners may be null, and each bridge method that uses one checks it first.
     */
    public MyJSHook(Activity activity, WebView mWebView, String qid, OnShowShareWindowListener onShowShareWindowListener, WebClickCloseListener webClickCloseListener, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.qid = qid;
        this.mWebView = mWebView;
        this.webClickCloseListener = webClickCloseListener;
        this.dismissListener = dismissListener;
        this.onShowShareWindowListener = onShowShareWindowListener;
    }

    @JavascriptInterface
    public void closeWindow() {
        // The dialog argument is passed as null, so the listener must not rely on it.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    @JavascriptInterface
    public void showShareWindow() {
        if (onShowShareWindowListener != null) {
            onShowShareWindowListener.onShowShareWindow();
        }
    }

    @JavascriptInterface
    public void to_Shares(String url) {
        // Uses the same launch-or-link logic as JSHook.to_Shares, but runs directly on the bridge
        // thread without posting to the UI thread.
        Log.i("to_Shares", url);
        try {
            String gamepackname = "com.zhuanqianyouxi.qt";
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(gamepackname, PackageManager.GET_UNINSTALLED_PACKAGES);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(gamepackname);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException(gamepackname);
            }
            activity.startActivity(intent);
            Log.i("info", info.toString());
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("catch", e.toString());
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }

    }

    @JavascriptInterface
    public void to_Share(final String webUrl, final String title, final String content, final String photoUrl, final String type) {
        // Returns early when the activity is gone or finishing, since the result is posted to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // returnBitmap does network I/O, so it runs on this worker thread. It returns null
                // on any failure, and the share then goes ahead with a null bitmap.
                final Bitmap bitmap = returnBitmap(photoUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("share", webUrl + title + content + photoUrl);
                        String wxAppId = null;
                        String initServerInfoJson = (String) SPUtils.get(activity, "key_init_server_info_json", "");
                        InitSdkServerInfoBean infoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
                        if (infoBean != null && infoBean.getBl() != null) {
                            wxAppId = infoBean.getBl().getWx_appid();
                        }
                        // Without an app id there is no WeChat share; share2Box receives the
                        // interface name "wxShare" and this method's name.
                        if (TextUtils.isEmpty(wxAppId)) {
                            share2Box("wxShare", "to_Share");
                            return;
                        }
                        WxShareUtils.shareWeb(activity, wxAppId, webUrl, title, content, bitmap, type);
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void to_ShareP(String photoUrl, String content) {
        // Unlike to_Share, the image download and the share both happen on the calling bridge
        // thread, without starting a worker or posting to the UI thread.
        Log.i("share", photoUrl + content);
        String wxAppId = null;
        Bitmap bitmap = returnBitmap(photoUrl);

        String initServerInfoJson = (String) SPUtils.get(activity, "key_init_server_info_json", "");
        InitSdkServerInfoBean infoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
        if (infoBean != null && infoBean.getBl() != null) {
            wxAppId = infoBean.getBl().getWx_appid();
        }
        if (TextUtils.isEmpty(wxAppId)) {
            share2Box("wxShare", "to_ShareP");
            return;
        }
        WxShareUtils.shareWebP(activity, wxAppId, bitmap, content);
    }

    @JavascriptInterface
    public void savep(final String url) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // i is 1 on success and 0 when fetching or saving throws; it is copied into a
                // final local so that the UI runnable can read it.
                int i = 1;
                try {
                    Bitmap bitmap = ImageUtil.returnBitmap(url);
                    ImageUtil.saveImageToGallery(bitmap, activity, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    i = 0;
                }
                final int finalI = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == finalI) {//成功
                            Toast toast = Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Toast.makeText(activity, "保存失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 根据图片网址返回bitmap
     *
     * @param address
     * @return
     */
    private Bitmap returnBitmap(String address) {
        // A malformed address returns null without opening a connection. Otherwise the response
        // body is decoded directly, and a failed decode or any IOException also gives null. Once
        // opened, the connection is disconnected in finally whatever happens.
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            try {
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    private void share2Box(String javascriptInterfaceName, String shareMethodName) {
        // When Conet.isInstalledGameBox is set, the two names are broadcast in a
        // MessageShare2BoxInfoBean. Otherwise the APK at Conets.url is downloaded through a lazily
        // created DownloadHelper.
        if (Conet.isInstalledGameBox) {
            MessageShare2BoxInfoBean share2BoxInfoBean = new MessageShare2BoxInfoBean();
            share2BoxInfoBean.javascriptInterfaceName = javascriptInterfaceName;
            share2BoxInfoBean.shareMethodName = shareMethodName;
            UserAccountReceiver.sendShare2BoxBroadcast(activity, share2BoxInfoBean);
        } else {
            if (downloadHelper == null) {
                downloadHelper = new DownloadHelper(activity, mWebView);
            }
            downloadHelper.downloadApk(Conets.url);
        }
    }

    /**
     * 获取bitmap占用的内存大小（返回单位为byte）
     *
     * @param bitmap
     * @return
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Chooses the size call the running API level offers: allocation size from API 19, byte
        // count from API 12, and otherwise row bytes times height, so 100 rows of 400 bytes give
        // 40000.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // API 19
            return bitmap.getAllocationByteCount();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight(); // 12之前的版本
    }

    /**
     * 判断屏幕方向
     */
    @JavascriptInterface
    public int isHorizontalScreen() {
        // Returns 2 for portrait or when there is no activity, and 1 for every other orientation,
        // including landscape and undefined.
        if (activity == null) {
            return 2;
        }
        int mOrientation = activity.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return 2;// 竖屏
        } else {
            return 1; /// 横屏
        }
    }

}
