/*
 * Builds the password-reset page and holds the helpers both recovery pages share. onClick sends
 * the code button to requestCode; for the confirm button it requires a code, a new password and a
 * valid phone before posting to RESET_URL. checkPhone shows a toast for each failure, and
 * requestCode sends the SMS request only for a valid phone. post runs the request on a new thread,
 * then on the main thread parses the answer, toasts the platform's msg and calls the page's
 * handler when status is 0.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Password page of the recovery dialog: phone, SMS code and new password. */
public class RetrievePasswordNew implements View.OnClickListener {
    static final String CODE_URL = "https://api.gameplatform.example/ucenter/forget_code";
    private static final String RESET_URL = "https://api.gameplatform.example/ucenter/reset_pass";

    /** What a page does with a successful platform answer, on the main thread. */
    interface OnAnswer {
        /**
         * Declared to throw JSONException so a handler can read fields without its own try; post
         * catches it and shows its failure toast.
         */
        void onAnswer(JSONObject answer) throws JSONException;
    }

    private final Activity mActivity;
    private final View view;
    private final EditText phoneEdit, codeEdit, passEdit;
    private final Button codeButton;

    public RetrievePasswordNew(Activity activity, PwdMainPagerActivityDialog dialog) {
        mActivity = activity;
        view = LayoutInflater.from(activity).inflate(Util.getResID(activity, "ledi_retrieve_pwd", "layout"), null);
        phoneEdit = (EditText) view.findViewById(Util.getResID(activity, "ledi_pwd_phone", "id"));
        codeEdit = (EditText) view.findViewById(Util.getResID(activity, "ledi_pwd_code", "id"));
        passEdit = (EditText) view.findViewById(Util.getResID(activity, "ledi_pwd_new", "id"));
        codeButton = (Button) view.findViewById(Util.getResID(activity, "ledi_pwd_code_btn", "id"));
        codeButton.setOnClickListener(this);
        view.findViewById(Util.getResID(activity, "ledi_pwd_sure", "id")).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (v == codeButton) {
            requestCode(mActivity, phone);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        String password = passEdit.getText().toString().trim();
        // Either field empty gives one toast and no request, and the phone is not checked then.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            Toast.makeText(mActivity, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
        } else if (checkPhone(mActivity, phone)) {
            // With no handler, the platform's msg toast is the only result, and the page keeps its
            // fields.
            post(mActivity, RESET_URL, new NameValuePair[]{
                    new NameValuePair("phone", phone),
                    new NameValuePair("code", code),
                    new NameValuePair("password", password),
                    new NameValuePair("device", "android")}, null);
        }
    }

    /** True for a phone number worth a request; otherwise a toast says why. */
    static boolean checkPhone(Activity activity, String phone) {
        // An empty number gets its own toast before the format check in Util.isMobileNO.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(activity, "请输入手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Util.isMobileNO(phone)) {
            Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** The platform sends an SMS code to the phone. */
    static void requestCode(Activity activity, String phone) {
        if (checkPhone(activity, phone)) {
            post(activity, CODE_URL, new NameValuePair[]{
                    new NameValuePair("phone", phone),
                    new NameValuePair("device", "android")}, null);
        }
    }

    /**
     * Posts on a worker thread; on the main thread toasts the platform's msg and, when its status is
     * 0, hands the answer to onAnswer.
     */
    static void post(final Activity activity, final String url, final NameValuePair[] params, final OnAnswer onAnswer) {
        // Each call starts its own thread, so repeated taps send repeated requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = HttpUtil.getData(url, params);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Text that is not JSON, or that lacks msg, ends in the failure toast.
                            // With a null handler, status is never read, so an answer holding only
                            // msg shows just that message. With a handler and no status, the msg
                            // toast is followed by the failure toast.
                            JSONObject answer = new JSONObject(text);
                            Toast.makeText(activity, answer.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (onAnswer != null && answer.getInt("status") == 0) {
                                onAnswer.onAnswer(answer);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
