/*
 * Exposes @JavascriptInterface methods that script in the WebActivity's WebView calls to drive the
 * host app: reloading, closing, switching account or server, opening links or apps, downloading
 * and installing APKs, and WeChat login and payment. Bridge calls arrive on a background thread,
 * so most methods that touch views, toasts or activities post their work through
 * webActivity.runOnUiThread. Install results go back to the page through callJs, which calls the
 * page's onAndroidCallJs function with a command name and a JSON payload. The activity, WebView
 * and qid are fixed at construction, and one DownloadHelper is built over the same activity and
 * WebView.
 */
package com.belvotia.webview.jshook;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.AppTools;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.LocalPackagesHelper;
import com.belvotia.util.Operate;
import com.belvotia.util.SPUtils;
import com.belvotia.webview.DownloadHelper;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.downloader.installapk.InstallUtils;
import com.belvotia.webview.entity.ToJsInstallInfoBean;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

/**
 * js调用安卓的注入接口
 */
public class JSHook {
    /**
     * Command names that jsCallAndroid matches exactly; CMD_INSTALL also labels the install
     * results sent back through callJs.
     */
    private final String CMD_INIT_ALL_PACKAGE_NAME = "cmd_init_all_package_name";
    private final String CMD_DOWNLOAD = "cmd_download";
    private final String CMD_INSTALL = "cmd_install";
    private final String CMD_OPEN_APK = "cmd_open_apk";
    private final String CMD_NEW_PAGE = "cmd_new_page";//打开新的页面
    private final String CMD_CLOSE_PAGE = "cmd_close_page";

    private WebActivity webActivity;

    private DownloadHelper downloadHelper;

    private String qid;

    private WebView mWebView;

    /**
     * The DownloadHelper is created here, so downloadHelper is set for the whole life of the hook.
     */
    public JSHook(WebActivity webActivity, WebView mWebView, String qid) {
        this.webActivity = webActivity;
        this.qid = qid;
        this.mWebView = mWebView;
        this.downloadHelper = new DownloadHelper(webActivity, mWebView);
    }

    /**
     * 切换账号
     */
    @JavascriptInterface
    public void switchAccount() {
        // MainPagerActivityDialog state is cleared before the activity quits the current user, and
        // both steps run on the UI thread in that order.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainPagerActivityDialog.clear();
                webActivity.accountQuitUserName();
            }
        });
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public void refreshPage() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    /**
     * 已安装则启动应用，否则用浏览器打开链接
     */
    @JavascriptInterface
    public void to_Shares(String url) {
        // Tries to launch a fixed package. getApplicationInfo throws NameNotFoundException when
        // that package is absent, and a missing launch intent is turned into the same exception,
        // so both cases end by opening url in an external ACTION_VIEW handler.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("to_Shares", url);
                try {
                    String gamepackname = "com.zhuanqianyouxi.qt";
                    ApplicationInfo info = webActivity.getPackageManager().getApplicationInfo(gamepackname, PackageManager.GET_UNINSTALLED_PACKAGES);
                    Intent intent = webActivity.getPackageManager().getLaunchIntentForPackage(gamepackname);
                    if (intent == null) {
                        throw new PackageManager.NameNotFoundException(gamepackname);
                    }
                    webActivity.startActivity(intent);
                    Log.i("info", info.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("catch", e.toString());
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webActivity.startActivity(intent);
                }

            }
        });
    }

    /**
     * 隐藏悬浮球
     */
    @JavascriptInterface
    public void hideFloatBall() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Operate.hideFloatView();
            }
        });
    }

    /**
     * 隐藏侧边栏
     */
    @JavascriptInterface
    public void hideSidebar() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the sidebar is done by finishing the whole WebActivity.
                webActivity.finish();
            }
        });
    }


    /**
     * js调用安卓端的接口
     *
     * @param cmd
     * @param param
     */
    @JavascriptInterface
    public void jsCallAndroid(String cmd, String param) {
        // A null or empty cmd, or one that matches no constant, does nothing. Unlike most bridge
        // methods here, this one does not post to the UI thread itself, so each branch runs on the
        // bridge thread.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (CMD_DOWNLOAD.equals(cmd)) {
            if (downloadHelper != null) {
                downloadHelper.downloadApk(param);
            }
        } else if (CMD_INSTALL.equals(cmd)) {
            // param is a file name relative to the download base folder. For example, "game.apk"
            // gives base + "/game.apk", while "../x.apk" resolves outside the base and is reported
            // as failed before any install starts.
            final String apkPath = FileHelper.getBaseFilePath() + "/" + param;
            if (!isInsideBaseFolder(apkPath)) {
                notifyJsInstallFailed(apkPath);
                return;
            }
            // The outcome reaches the page later: success triggers a fresh installed check on the
            // file, and failure sends a "fail" status.
            InstallUtils.installAPK(webActivity, apkPath, new InstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    check2NotifyJsInstallInfoByPath(apkPath);
                }

                @Override
                public void onFail(Exception e) {
                    notifyJsInstallFailed(apkPath);
                }
            });
        } else if (CMD_OPEN_APK.equals(cmd)) {
            AppTools.startAppSafe(webActivity, param);
        } else if (CMD_NEW_PAGE.equals(cmd)) {

        } else if (CMD_CLOSE_PAGE.equals(cmd)) {
            webActivity.finish();
        } else if (CMD_INIT_ALL_PACKAGE_NAME.equals(cmd)) {
            // Stores the raw param string under key_server_package_name_array without parsing it.
            SPUtils.put(webActivity, "key_server_package_name_array", param);
        }
    }


    /**
     * Reports only the part after the last '/', so "/base/game.apk" gives apkName "game.apk", with
     * installStatus "fail"; callJs handles the move to the UI thread.
     */
    public void notifyJsInstallFailed(final String apkPath) {
        ToJsInstallInfoBean toJsInstallInfoBean = new ToJsInstallInfoBean();
        toJsInstallInfoBean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        toJsInstallInfoBean.installStatus = "fail";
        callJs(CMD_INSTALL, JsonUtils.toJson(toJsInstallInfoBean));
    }

    /**
     * 通过apk检测是否安装，然后回调js
     *
     * @param apkPath
     */
    public void check2NotifyJsInstallInfoByPath(final String apkPath) {
        // The installed check runs on the calling thread before the worker starts. The worker only
        // builds the bean and posts to the UI thread, where callJs's own runOnUiThread then runs
        // at once. "success" is sent only when LocalPackagesHelper finds the APK's package
        // installed.
        final boolean isInstalled = LocalPackagesHelper.isInstalledApkByPath(webActivity, apkPath);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ToJsInstallInfoBean toJsInstallInfoBean = new ToJsInstallInfoBean();
                toJsInstallInfoBean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
                toJsInstallInfoBean.installStatus = isInstalled ? "success" : "fail";
                if (webActivity == null) {
                    return;
                }
                webActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callJs(CMD_INSTALL, JsonUtils.toJson(toJsInstallInfoBean));
                    }
                });
            }
        }.start();
    }

    /**
     * Both paths are canonicalised so that ".." segments and symbolic links are resolved before
     * the prefix test. Adding the separator stops a sibling such as "/data/dl2/x.apk" from
     * matching base "/data/dl", and the base itself does not count as inside. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideBaseFolder(String apkPath) {
        try {
            String base = new File(FileHelper.getBaseFilePath()).getCanonicalPath();
            String target = new File(apkPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a javascript: URL that calls the page's global onAndroidCallJs(cmd, json) with both
     * values inside single quotes. The JSON text is inserted as it is, so it must not contain an
     * unescaped single quote for the call to parse.
     */
    private void callJs(final String cmd, final String json) {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:onAndroidCallJs('" + cmd + "','" + json + "')");
            }
        });
    }


    /**
     * 用浏览器打开链接
     */
    @JavascriptInterface
    public void showAndroid(final String url) {
        // Opens url with an ACTION_VIEW intent and lets the system choose the handler.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webActivity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        // Does the same as refreshPage, plus an error-level log line.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
                Log.e("TAGTAGTAG", "reload");
            }
        });

    }


    /**
     * Returns the qid given at construction. The call is synchronous, so the page receives the
     * value directly.
     */
    @JavascriptInterface
    public String qid() {
        return qid;
    }


    /**
     * 微信登录
     */
    @JavascriptInterface
    public void vxloginAndroid(final String url) {
        // The url argument is only printed. Login itself uses wxLogin, which must run on the UI
        // thread because it may show a toast.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("微信登录" + url);
                wxLogin();
            }
        });
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxpay(final String wxpayoderinfo) {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("wxpayoderinfo=" + wxpayoderinfo);
                String payurl = wxpayoderinfo.split(",")[0];
                System.out.println(payurl);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(payurl));
                    webActivity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(webActivity, "请安装微信客户端使用支付", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only logs the value.
     */
    @JavascriptInterface
    public void newUrl(String newUrl) {
        Log.e("newUrl", newUrl);
    }


    /**
     * The app id comes from the server-info JSON stored under key_init_server_info_json. If that
     * JSON is missing or has no getBl() part, wxAppId stays null and is passed to the SDK
     * unchanged. An auth request with scope snsapi_userinfo is sent only when the SDK reports
     * WeChat installed, and nothing here waits for its result.
     */
    public void wxLogin() {
        String wxAppId = null;
        String initServerInfoJson = (String) SPUtils.get(webActivity, "key_init_server_info_json", "");
        InitSdkServerInfoBean infoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
        if (infoBean != null && infoBean.getBl() != null) {
            wxAppId = infoBean.getBl().getWx_appid();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(webActivity, wxAppId, true);
        api.registerApp(wxAppId);
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        } else {
            Toast.makeText(webActivity, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 已安装则打开游戏，否则安装游戏
     */
    @JavascriptInterface
    public void openOrDownApp(String packageName, final String apkName) {
        // Launches the package if it is installed. Otherwise it installs apkName from the download
        // base folder with the same folder check and result reporting as CMD_INSTALL, running on
        // the bridge thread.
        if (LocalPackagesHelper.hasPackage(webActivity, packageName)) {
            AppTools.startAppSafe(webActivity, packageName);
        } else {
            final String apkPath = FileHelper.getBaseFilePath() + "/" + apkName;
            if (!isInsideBaseFolder(apkPath)) {
                notifyJsInstallFailed(apkPath);
                return;
            }
            InstallUtils.installAPK(webActivity, apkPath, new InstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    check2NotifyJsInstallInfoByPath(apkPath);
                }

                @Override
                public void onFail(Exception e) {
                    notifyJsInstallFailed(apkPath);
                }
            });
        }
    }

    /**
     * 判断是否安装游戏
     *
     * @return 1 已安装，2 未安装
     */
    @JavascriptInterface
    public int hasPackage(String packageName) {
        // Returns 1 or 2 instead of a boolean, and a missing activity also gives 2.
        if (webActivity == null) {
            return 2;
        }
        if (AppTools.isPackageExists(webActivity, packageName)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 获取包版本号
     *
     * @return 版本名，取不到时为 "0"
     */
    @JavascriptInterface
    public String getPackageVersionName(String packageName) {
        // A null or empty version name becomes "0", so the page always receives a non-empty
        // string.
        if (webActivity == null) {
            return "0";
        }
        String vName = AppTools.getPackageVersionName(webActivity, packageName);
        if (TextUtils.isEmpty(vName)) {
            return "0";
        }
        return vName;
    }

    /**
     * 切换服务器
     */
    @JavascriptInterface
    public void switchServer() {
        // Does nothing when the activity is null; otherwise the switch runs on the UI thread.
        if (webActivity != null) {
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webActivity.switchServer();
                }
            });
        }
    }

    @JavascriptInterface
    public String getServerIds() {
        // Joins three values with commas in the order uid, gid, sid, so 12, 3 and 7 give "12,3,7";
        // a null value appears as "null".
        return Conet.uid + "," + Conet.gid + "," + Conets.sid;
    }

    /**
     * 空实现，供js调用
     */
    @JavascriptInterface
    public void javaMethod(String str) {
    }

}
