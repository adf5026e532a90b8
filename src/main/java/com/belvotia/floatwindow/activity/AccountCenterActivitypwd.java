/*
 * Changes the account password. A click on the confirm button reads the old, new and repeated
 * passwords, lets HttpUtil.judgePassInvalid check them, and on success calls HttpUtil.changePass
 * with mHandler. mHandler shows each reply as a toast. When the reply is the localized success
 * text, it saves the new password in memory, through Util and in shared preferences, then closes
 * the screen.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class AccountCenterActivitypwd extends FatherActivity {
	private EditText _editText_account_pwd; // 旧密码
	private EditText _edittext_account_new_pwd; // 新密码
	private EditText _edittext_account_new_pwd2; // 确认新密码
	private Button _btnSure; // 确定按钮
	private String mOlePwd; // 旧密码
	private String mNewPwd; // 新密码
	private String mSureNewPad; // 再次输入密码

	private String mUser = Conet.userName;
	/**
	 * Codes 0 and 1 pick the branch in mHandler, so they must differ.
	 */
	public static int HANDLER_CHANGEPWD = 0;// 修改密码处理
	private int HANDLER_BINDMOBILE = 1;// 绑定手机方法处理

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CHANGEPWD) {
				Toast.makeText(AccountCenterActivitypwd.this
						.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				// Only an exact match with the localized success string counts as success. Any
				// other reply is just shown.
				if (msg.obj.toString().equals(
						getString(Util.getResID(
								AccountCenterActivitypwd.this,
								"float_window_pwdmodify_succes", "string")))) {
					resetShare_dao_pwd();
					finish();
				}
			} else if (msg.what == HANDLER_BINDMOBILE) {
				Toast.makeText(AccountCenterActivitypwd.this
						.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Stores mNewPwd in Conet.user, through Util.updataUserPassword, and under "passWord" in
		// the "userInfor.xml" preferences. commit writes synchronously, so the value is saved
		// before finish runs.
		private void resetShare_dao_pwd() {
			mOlePwd = mNewPwd;
			Conet.user.setPassword(mNewPwd);
			// 更新本地信息
			Util.updataUserPassword(
					AccountCenterActivitypwd.this, mUser, mNewPwd);
			SharedPreferences preferences = getSharedPreferences(
					"userInfor.xml", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("passWord", mNewPwd);
			editor.commit();
		}
	};

	private TextView mTextTile;
	private TextView mTextUserName;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_accountcenteractivity_account_modify_pwd_new",
				"layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_modify_pwd",
				"string"));
		
		mTextUserName=(TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);

		_editText_account_pwd = (EditText) findViewById(Util.getResID(this,
				"float_window_account_textview_account_pwd", "id"));
		_editText_account_pwd.setTextColor(Color.BLACK);
		// This early read is overwritten by the one made on each click.
		mOlePwd = _editText_account_pwd.getText().toString().trim();

		_edittext_account_new_pwd = (EditText) findViewById(Util.getResID(this,
				"float_window_account_edittext_new_pwd", "id"));
		_edittext_account_new_pwd.setTextColor(Color.BLACK);

		_edittext_account_new_pwd2 = (EditText) findViewById(Util.getResID(
				this, "float_window_account_edittext_new_pwd2", "id"));
		_edittext_account_new_pwd2.setTextColor(Color.BLACK);

		_btnSure = (Button) findViewById(Util.getResID(this,
				"float_window_account_modify_pwd_btn_sure", "id"));
		_btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = "";
				// The old and repeated passwords are trimmed. The new password is checked and sent
				// exactly as typed.
				mOlePwd = _editText_account_pwd.getText().toString().trim();
				Editable editTextNewPwd1 = _edittext_account_new_pwd.getText();
				mSureNewPad = _edittext_account_new_pwd2.getText().toString()
						.trim();
				// 判断用户/密码有效性
				if (editTextNewPwd1 != null) {
					message = HttpUtil.judgePassInvalid(mUser, editTextNewPwd1.toString(), mOlePwd,
							mSureNewPad);
					// The request is sent only for input the check accepts. Its result comes back
					// to mHandler as HANDLER_CHANGEPWD.
					if (message.equals(HttpUtil.STRINGVALID)) {
						mNewPwd = editTextNewPwd1.toString();
						HttpUtil.changePass(mUser, mOlePwd, mNewPwd, mHandler);
						return;
					}
				}
				Toast.makeText(
						AccountCenterActivitypwd.this.getApplicationContext(),
						message, Toast.LENGTH_SHORT).show();
			}
		});

	}

}
