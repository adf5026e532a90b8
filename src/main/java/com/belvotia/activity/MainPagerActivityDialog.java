/*
 * Runs the password login: onCreate builds the dialog from named resources and prefills the last
 * saved name and password, and onClick sends the typed pair to the platform on a worker thread.
 * The static afterLogin takes the answer on the main thread, fills the Conet session fields, saves
 * the account to shared preferences and the account table, dismisses the dialog, and then opens
 * phone binding or reports success. The static fields let afterLogin run without a dialog, and
 * pendingPassword must be set just before the call that consumes it.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvotia.bean.UserAccount;
import com.belvotia.db.UserAccountDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * The login dialog: name and password, a link to the user agreement and one to password recovery.
 */
public class MainPagerActivityDialog extends Dialog implements View.OnClickListener {
    private static final String URL_LOGIN = "https://api.gameplatform.example/login/login";

    /**
     * Shared by the instance and the static methods. The constructor and afterLogin each overwrite
     * it, and prefs() and clear() dereference it, so one of those two must have run first.
     */
    private static Activity mActivity;
    /**
     * The last dialog constructed; afterLogin dismisses it on success, and nothing here resets it
     * to null.
     */
    private static MainPagerActivityDialog loginDialog;
    /** The password typed for the login under way; a WeChat login has none. */
    private static String pendingPassword = "";
    private int theme;
    private EditText nameEdit, passwordEdit;

    public MainPagerActivityDialog(Activity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
        this.theme = theme;
        loginDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getResID(mActivity, "ledi_login_dialog", "layout"));
        nameEdit = (EditText) findViewById(Util.getResID(mActivity, "ledi_login_username", "id"));
        passwordEdit = (EditText) findViewById(Util.getResID(mActivity, "ledi_login_password", "id"));
        findViewById(Util.getResID(mActivity, "ledi_login_btn", "id")).setOnClickListener(this);
        findViewById(Util.getResID(mActivity, "ledi_login_agreement", "id")).setOnClickListener(this);
        findViewById(Util.getResID(mActivity, "ledi_login_forget", "id")).setOnClickListener(this);
        SharedPreferences pf = prefs();
        nameEdit.setText(pf.getString("userName", ""));
        passwordEdit.setText(pf.getString("passWord", ""));
    }

    private static SharedPreferences prefs() {
        return mActivity.getSharedPreferences("userInfor.xml", Activity.MODE_PRIVATE);
    }

    public static void clear() {
        prefs().edit().clear().commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Util.getResID(mActivity, "ledi_login_btn", "id")) {
            final String name = nameEdit.getText().toString().trim();
            final String password = passwordEdit.getText().toString().trim();
            // Both fields are trimmed first, so input of only spaces counts as empty and no
            // request is sent.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                Toast.makeText(mActivity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The request runs off the main thread because Android refuses network access there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String answer = HttpUtil.getData(URL_LOGIN, new NameValuePair[] {
                            new NameValuePair("user", name),
                            new NameValuePair("pass", password),
                            new NameValuePair("game_id", Conet.gid),
                            new NameValuePair("channel_id", Conet.qid),
                            new NameValuePair("oaid", Conet.oaid),
                            new NameValuePair("device", "android"), });
                    // afterLogin shows toasts and dismisses the dialog, so it has to run on the
                    // main thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // afterLogin reads this and resets it to an empty string, so it must
                            // be set in the same step as the call.
                            pendingPassword = password;
                            afterLogin(mActivity, answer);
                        }
                    });
                }
            }).start();
        } else if (id == Util.getResID(mActivity, "ledi_login_agreement", "id")) {
            AgreementDialog.onCreateInit(mActivity, null);
        } else if (id == Util.getResID(mActivity, "ledi_login_forget", "id")) {
            new PwdMainPagerActivityDialog(mActivity, theme).show();
            dismiss();
        }
    }

    /** Completes a login from the platform's answer (password login or WeChat-code login). */
    public static void afterLogin(Activity activity, String answer) {
        mActivity = activity;
        // The password is taken once and cleared at once, so an afterLogin call with no password
        // login before it saves an empty password.
        String password = pendingPassword;
        pendingPassword = "";
        String name;
        String phone;
        try {
            // Any failure in here ends in the generic failure toast: a missing status, data,
            // user_name, uid or session_id, or a uid that is not a number. Fields assigned before
            // the failing line stay set. With status 0 and uid "abc", Conet.uid and
            // Conet.session_id change, then parseInt throws and nothing is saved.
            JSONObject obj = new JSONObject(answer);
            if (obj.getInt("status") != 0) {
                Toast.makeText(activity, obj.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = obj.getJSONObject("data");
            name = data.getString("user_name");
            // optString gives an empty string when phone is absent, and that later picks the
            // phone-binding branch.
            phone = data.optString("phone");
            Conet.uid = data.getString("uid");
            Conet.session_id = data.getString("session_id");
            Conet.user = new UserAccount(name, password, Integer.parseInt(Conet.uid));
        } catch (Exception e) {
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Conet.userName = name;
        Conet.phone = phone;
        prefs().edit().putString("userName", name).putString("passWord", password).commit();
        UserAccountDao.saveOrUpdate(activity, Conet.user);
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        // An account with no phone goes to phone binding first; the success toast and notification
        // come only from the other branch.
        if ("".equals(phone)) {
            BindPhoneDeclare.onCreateInitBindPhone(activity, name);
        } else {
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            Operate.sendLoginSuccessNotify();
        }
    }
}
