/*
 * Builds and shows an exit dialog that holds a horizontal list of games fetched from the server,
 * and reports the user's choice to a quit listener. onCreateInit stores the activity and listener
 * in static fields, creates the dialog and calls initView. Unless Util.checkInter reports true,
 * initView attaches the button listeners, shows the dialog and fetches the list on a worker
 * thread, which posts message 108 to the handler to bind the adapter or 109 to show the server's
 * message. Tapping a game leads to download, which requests either a box link or a game link from
 * the server and passes the address to InstallUtils. Every field is static, so each onCreateInit
 * call replaces the dialog, list and listener that all these steps share.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.adapter.QuitGameAdapter;
import com.belvotia.bean.QuitGame;
import com.belvotia.biz.FatherBiz;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.HorizontalListView;
import com.belvotia.util.Sdk44755QuitListener;
import com.belvotia.util.Util;
import com.belvotia.webview.DownloadHelper;
import com.belvotia.webview.downloader.installapk.InstallUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitDialog {
    private static Activity mActivity;
    private static Button quit;
    private static TextView img_concel;
    public static Dialog dialog;
    private static HorizontalListView lv;
    private static ArrayList<QuitGame> list;
    private static String packageName;
    private static Sdk44755QuitListener mSdk44755QuitListener;
    private static View.OnClickListener mListener;
    static String gameurl = "";
    private static String msgs;
    static String name = "";
    private static DownloadHelper downloadHelper;

    /**
     * A Handler built with no arguments binds to the looper of the thread that first initializes
     * this class. For the adapter and toast work here to run on the UI thread, QuitDialog must
     * first be touched from the main thread.
     */
    static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by the worker after it has finished filling list, so the adapter and the
                // click positions index the complete list.
                case 108:
                    QuitGameAdapter adapter = new QuitGameAdapter(mActivity, list);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                            System.out.println("url-----:" + list.get(0).getUrl());
                            // On Wi-Fi the download starts at once. Otherwise a confirmation
                            // dialog appears, where the positive button downloads the same
                            // position and the negative button does nothing.
                            if (Util.isWifi(mActivity)) {
                                download(position);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("友情提示");
                                builder.setMessage("当前网络为数据连接，是否继续下载?");
                                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        download(position);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    break;
                // msgs is assigned by the worker before it sends 109, so the toast shows the
                // server's message.
                case 109:
                    showToast(msgs);
                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * 创建退出对话框
     */
    public static void onCreateInit(final Activity mActivity, Sdk44755QuitListener mSdk44755QuitListener) {
        // The parameters have the same names as the static fields, which is why the fields are
        // qualified with the class name here.
        QuitDialog.mActivity = mActivity;
        QuitDialog.mSdk44755QuitListener = mSdk44755QuitListener;

        dialog = new Dialog(QuitDialog.mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(mActivity, "ledi_quit_dialog_new", "layout"));
        // Touching outside does not close the dialog, so the user leaves only through one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        initView();

    }

    private static void initView() {
        quit = (Button) dialog.findViewById(Util.getResID(mActivity, "quit", "id"));
        img_concel = (TextView) dialog.findViewById(Util.getResID(mActivity, "img_concel", "id"));
        lv = (HorizontalListView) dialog.findViewById(Util.getResID(mActivity, "listview", "id"));

        packageName = mActivity.getPackageName();
        list = new ArrayList<QuitGame>();

        // When Util.checkInter(mActivity, false) returns true, the method stops here: no listeners
        // are attached, no list is fetched and the dialog is not shown.
        if (Util.checkInter(mActivity, false)) {
            return;
        }


        // Both buttons dismiss the dialog. Cancel reports false and quit reports true to the
        // listener, and the report is skipped if no listener was given.
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == Util.getResID(mActivity, "img_concel", "id")) {
                    dialog.dismiss();
                    if (mSdk44755QuitListener != null)
                        mSdk44755QuitListener.onQuickNotify(false);
                }
                if (id == Util.getResID(mActivity, "quit", "id")) {
                    dialog.dismiss();
                    if (mSdk44755QuitListener != null)
                        mSdk44755QuitListener.onQuickNotify(true);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The query holds g=rl and device=android, and Util.SplitJointStr joins it before
                // FatherBiz.getString sends it.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("g", "rl");
                map.put("device", "android");
                try {
                    String str = Util.SplitJointStr(map);
                    String string = FatherBiz.getString(str,false);
                    // A result of 0 fills the list and 1 shows the message. Any other result sends
                    // no message, so the dialog stays open with an empty list.
                    int result = FatherBiz.getResult(string);
                    System.out.println("退出接口：" + string.toString());

                    // 处理返回的信息
                    if (result == 0) {
                        String resultList = FatherBiz.getResultList(string);
                        JSONArray jsonArray = new JSONArray(resultList);
                        // name, url and icon are required, so a missing one throws JSONException,
                        // which stops the loop before 108 is sent. discount and game_id are
                        // optional and default to an empty string.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObject = (JSONObject) jsonArray.get(i);

                            String name = jObject.getString("name");
                            String url = jObject.getString("url");
                            String icon = jObject.getString("icon");
                            String discount= jObject.optString("discount","");
                            String gameid= jObject.optString("game_id");

                            QuitGame game = new QuitGame(icon, name, url,discount,gameid);
                            list.add(game);

                        }
                        Message msg = new Message();
                        msg.what = 108;
                        // Items are added before the message is sent, and the handler reads list
                        // only after it receives the message.
                        handler.sendMessage(msg);
                    } else if (result == 1) {
                        msgs = FatherBiz.getResultMsg(string);
                        System.out.println("msgs: " + msgs);
                        Message msg = new Message();
                        msg.what = 109;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        }).start();

        // The buttons are wired and the dialog is shown right away, while the list arrives later
        // through the handler.
        quit.setOnClickListener(mListener);
        img_concel.setOnClickListener(mListener);
        dialog.show();
    }


    /**
     * Blocking request that returns the URL of the final request after OkHttp follows redirects,
     * or "" when there is no address or the request fails. It must run off the main thread.
     */
    public static String getFileName(String urlStr) {
        HttpUrl url = null;

        if (!TextUtils.isEmpty(urlStr)) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urlStr)
                        .build();
                Response response = client.newCall(request).execute();
                url = response.request().url();
                // Closing releases the response body and its connection. Only the final URL is
                // kept.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return url == null ? "" : url.toString();
    }

    private static void download(int position) {
        // The entry whose name matches this fixed label goes to the box download. Every other
        // entry goes to the game download with its own item.
        if (list.get(position).getName().equals("赚钱游戏")) {
            getBoxURL();
        } else {
            getGameURL(list.get(position));
        }
    }
    private static void getGameURL(final QuitGame quitGame) {
        // Runs on a worker thread because getFileName blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = quitGame.getUrl();
                gameurl = getFileName(url);
                // gid is the text between the first '=' and the next '&'; qid is everything after
                // the second '='. For example, "…?gid=12&qid=34" gives gid "12" and qid "34". Where
                // the redirected URL holds fewer than two '=', the missing ones are sent empty.
                final String[] parts = gameurl.split("=");
                final String gamegid = parts.length > 1 ? parts[1].split("&")[0] : "";
                final String gameqid = parts.length > 2 ? parts[2] : "";
                new Thread() {
                    public void run() {
                        try {
                            // Same device fields as getBoxURL, but down is "3" instead of "2", and
                            // the gid and qid taken from the redirected link are added in place of
                            // boxid.
                            NameValuePair[] parameters = new NameValuePair[]{
                                    new NameValuePair("init_time", "" + System.currentTimeMillis()),
                                    new NameValuePair("invite_code", ""),
                                    new NameValuePair("download_time", "" + System.currentTimeMillis()),//下载时间 时间戳
                                    new NameValuePair("user_ip", getip()),//用户ip
                                    new NameValuePair("platform", "Android"),
                                    new NameValuePair("inch", ""),//屏幕尺寸
                                    new NameValuePair("pixel", getPoint()),//分辨率
                                    new NameValuePair("ppi", getXs()),
                                    new NameValuePair("down", "3"),
                                    new NameValuePair("gid",gamegid),
                                    new NameValuePair("qid", gameqid),
                                    new NameValuePair("build_id", Build.ID),
                                    new NameValuePair("os_version", Build.VERSION.RELEASE),
                                    new NameValuePair("ui_version", ""),
                                    new NameValuePair("phone_brand", Build.BRAND),//手机品牌
                                    new NameValuePair("phone_model", Build.MODEL),//手机型号
                                    new NameValuePair("gameid", Conet.gid),
                                    new NameValuePair("channelid", Conet.qid),
                                    new NameValuePair("oaid", Conet.oaid),
                            };

                            // The reply holds a "data" value that is itself JSON containing
                            // download_url. Any parse or network error is swallowed, so the tap
                            // then has no visible effect.
                            String info = HttpUtil.getData(Conet.getGameDownUrl, parameters);
                            JSONObject object = new JSONObject(info);
                            String data = object.getString("data");
                            JSONObject object2 = new JSONObject(data);
                            String downloadUrl = object2.getString("download_url");
                            Conets.url = downloadUrl;
                            System.out.println("游戏下载地址" + downloadUrl);
                            // When the item's game id is "0", the server's download_url is opened
                            // through InstallUtils. The next line opens the item's own url in
                            // every case.
                            if(quitGame.getGameid()!=null && quitGame.getGameid().equals("0")){
                                InstallUtils.installAPKWithBrower(mActivity,downloadUrl);
                            }

                            InstallUtils.installAPKWithBrower(mActivity, url);
                        } catch (final Exception e) {
                        }
                    }

                    ;
                }.start();
            }
        }).start();
    }

    /**
     * Creates a Toast, so it must be called on the main thread, as it is from the handler.
     */
    private static void showToast(String msgs) {
        Toast.makeText(mActivity, msgs, Toast.LENGTH_SHORT).show();
    }

    // 拿到下载链接
    private String getRedirectUrl(String url) {
        URL urlPath = null;
        String redirectUrl = null;
        HttpURLConnection conn = null;
        try {
            urlPath = new URL(url);
            conn = (HttpURLConnection) urlPath.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5 * 1000);
            redirectUrl = conn.getHeaderField("Location");
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return redirectUrl;
    }

    //下载盒子
    private static void getBoxURL() {

        // Asks Conet.getAppDownUrl for the address of the box named by Conet.quite_boxid with down
        // "2". The reply has the same nested data/download_url shape as the game path, and
        // failures are likewise swallowed.
        new Thread() {
            public void run() {
                try {
                    NameValuePair[] parameters = new NameValuePair[]{
                            new NameValuePair("init_time", "" + System.currentTimeMillis()),
                            new NameValuePair("boxid", Conet.quite_boxid),
                            new NameValuePair("invite_code", ""),
                            new NameValuePair("download_time", "" + System.currentTimeMillis()),//下载时间 时间戳
                            new NameValuePair("user_ip", getip()),//用户ip
                            new NameValuePair("platform", "Android"),
                            new NameValuePair("inch", ""),//屏幕尺寸
                            new NameValuePair("pixel", getPoint()),//分辨率
                            new NameValuePair("ppi", getXs()),
                            new NameValuePair("down", "2"),
                            new NameValuePair("build_id", Build.ID),
                            new NameValuePair("os_version", Build.VERSION.RELEASE),
                            new NameValuePair("ui_version", ""),
                            new NameValuePair("phone_brand", Build.BRAND),//手机品牌
                            new NameValuePair("phone_model", Build.MODEL),//手机型号
                            new NameValuePair("gameid", Conet.gid),
                            new NameValuePair("channelid", Conet.qid),
                            new NameValuePair("oaid", Conet.oaid),
                    };

                    String info = HttpUtil.getData(Conet.getAppDownUrl, parameters);
                    JSONObject object = new JSONObject(info);
                    String data = object.getString("data");
                    JSONObject object2 = new JSONObject(data);
                    String url = object2.getString("download_url");
                    Conets.url = url;
                    System.out.println("获取盒子下载地址" + url);
                    InstallUtils.installAPKWithBrower(mActivity, url);
                } catch (final Exception e) {
                }
            }

            ;
        }.start();

    }

    /**
     * getRealMetrics gives the full display size, including system bars. Only
     * SCREEN_ORIENTATION_LANDSCAPE gets the "heng:" prefix, so a sensor-landscape activity of 2340
     * by 1080 returns "shu:2340*1080".
     */
    public static String getPoint() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (mActivity.getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return "heng:" + width + "*" + height;
        } else {
            return "shu:" + width + "*" + height;
        }
    }

    /**
     * Returns the density in dpi as text, for example "480". A failure in the reflective
     * getRealSize call makes it return null, and that null is then sent as the ppi parameter.
     */
    public static String getXs() {
        String ppi = null;
        //获取系统分辨率----type 1
        DisplayMetrics metric = new DisplayMetrics();
        try {
            Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
            display.getMetrics(metric);
            Point outP = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, outP);
            int mSysScreenRealWidth = outP.x;
            int mSysScreenRealHeight = outP.y;
            String point = mSysScreenRealWidth + "*" + mSysScreenRealHeight;
            ppi = metric.densityDpi + "";
            return ppi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks every interface and keeps the last non-loopback IPv4 address found, so when several
     * are up, enumeration order picks the winner. It returns an empty string when none is found or
     * a SocketException occurs.
     */
    public static String getip() {
        String ip = "";

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress address = inet.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();

                    }
                }
            }

        } catch (SocketException e) {

            e.printStackTrace();
        }

        return ip;

    }

}
