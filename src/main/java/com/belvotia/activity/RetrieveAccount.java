/*
 * Builds the account-recovery page for a pager: the constructor inflates the layout and makes this
 * object the listener of both buttons. A tap on the code button asks for an SMS code through
 * RetrievePasswordNew.requestCode. Any other tap checks the code and phone and posts them to
 * FIND_URL. The shared post helper toasts the platform's message and, on status 0, hands the
 * answer to the handler here, which lists the bound accounts.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Account page of the recovery dialog: phone and SMS code; shows the accounts bound to the phone. */
public class RetrieveAccount implements View.OnClickListener {
    private static final String FIND_URL = "https://api.gameplatform.example/ucenter/find_account";

    private final Activity mActivity;
    private final View view;
    private final EditText phoneEdit, codeEdit;
    private final Button codeButton;
    private final TextView namesText;

    public RetrieveAccount(Activity activity, PwdMainPagerActivityDialog dialog) {
        mActivity = activity;
        view = LayoutInflater.from(activity).inflate(Util.getResID(activity, "ledi_retrieve_account", "layout"), null);
        phoneEdit = (EditText) view.findViewById(Util.getResID(activity, "ledi_ac_phone", "id"));
        codeEdit = (EditText) view.findViewById(Util.getResID(activity, "ledi_ac_code", "id"));
        namesText = (TextView) view.findViewById(Util.getResID(activity, "ledi_ac_names", "id"));
        codeButton = (Button) view.findViewById(Util.getResID(activity, "ledi_ac_code_btn", "id"));
        codeButton.setOnClickListener(this);
        view.findViewById(Util.getResID(activity, "ledi_ac_sure", "id")).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // Only the code button and the confirm button are wired to this listener, so any other
        // view is taken as the confirm button.
        if (v == codeButton) {
            RetrievePasswordNew.requestCode(mActivity, phone);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // The code is checked before the phone, so an empty code gets its toast even when the
        // phone is also invalid.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(mActivity, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
        } else if (RetrievePasswordNew.checkPhone(mActivity, phone)) {
            RetrievePasswordNew.post(mActivity, FIND_URL, new NameValuePair[]{
                    new NameValuePair("phone", phone),
                    new NameValuePair("code", code),
                    new NameValuePair("device", "android")}, new RetrievePasswordNew.OnAnswer() {
                @Override
                public void onAnswer(JSONObject answer) throws JSONException {
                    // Runs on the main thread. Accounts ["a","b"] give "您的账号：a、b", and an empty
                    // array gives just the prefix. A missing accounts key throws, and post then
                    // shows its failure toast after the msg toast.
                    JSONArray names = answer.getJSONArray("accounts");
                    StringBuilder sb = new StringBuilder("您的账号：");
                    for (int i = 0; i < names.length(); i++) {
                        sb.append(i > 0 ? "、" : "").append(names.getString(i));
                    }
                    namesText.setText(sb);
                }
            });
        }
    }
}
