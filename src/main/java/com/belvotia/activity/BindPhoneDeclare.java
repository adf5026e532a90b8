/*
 * Shows a non-cancelable prompt after login that offers to bind a phone number for the given user.
 * The quit button and the close image both finish login without a phone: each shows the success
 * toast, stores the user name with an empty phone in Conet, sends the login-success notification
 * and dismisses. The confirm button opens BindPhoneDialog for the same user and then dismisses
 * this prompt.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

public class BindPhoneDeclare {
	
	private static Dialog mDialog;
	private static Activity mActivity;
    private static View.OnClickListener mListener;
    private static Button declare_phone_quit;
    private static Button declare_phone_sure;
    private static ImageView declare_phone_qiut_img;

    public static void onCreateInitBindPhone(Activity activity, final String username) {
        mActivity = activity;
        mDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
        // Non-cancelable, so back or an outside tap cannot close it; the only exits are the three
        // listeners below, each of which either ends login or hands over to the bind dialog.
        mDialog.setCancelable(false);
        mDialog.setContentView(Util.getResID(mActivity, "ledi_login_declare_phone", "layout"));

        declare_phone_quit = (Button) mDialog.findViewById(Util.getResID(mActivity, "declare_phone_quit", "id"));
        declare_phone_sure = (Button) mDialog.findViewById(Util.getResID(mActivity, "declare_phone_sure", "id"));
        declare_phone_qiut_img = (ImageView) mDialog.findViewById(Util.getResID(mActivity, "declare_phone_qiut_img", "id"));
        
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == Util.getResID(mActivity, "declare_phone_quit", "id")) {
                	Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                	Conet.userName = username;
                	Conet.phone = "";
                	Operate.sendLoginSuccessNotify();
                	mDialog.dismiss();
                }else if (v.getId() == Util.getResID(mActivity, "declare_phone_qiut_img", "id")) {
                	Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                	Conet.userName = username;
                	Conet.phone = "";
                	Operate.sendLoginSuccessNotify();
                	mDialog.dismiss();
                }else if (v.getId() == Util.getResID(mActivity, "declare_phone_sure", "id")) {
                	// Opened before this prompt is dismissed; from here BindPhoneDialog owns
                	// completing login, including its own skip path through the title image.
                	BindPhoneDialog.onCreateInit(mActivity, username);
                	mDialog.dismiss();
                }

            }
        };

        declare_phone_quit.setOnClickListener(mListener);
        declare_phone_sure.setOnClickListener(mListener);
        declare_phone_qiut_img.setOnClickListener(mListener);
        
        mDialog.show();
    }
    
}
