/*
 * Replaces the bound phone number. The screen shows the current Conet.phone masked and read-only.
 * The get-code button sends an SMS code to that current number, not to the new one typed, and runs
 * the same 60-second countdown as the bind screen through mHandler and mRunnable. The confirm
 * button validates the new number, needs a non-empty code, and calls HttpUtil.changebingMobile
 * with both numbers. On a success reply the screen updates Conet.phone, returns result 2 with the
 * new number and finishes.
 */
package com.belvotia.floatwindow.activity;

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

import java.util.Map;

public class AccountCenterChangephone extends FatherActivity {
	private String mUser = Conet.userName;
	private TextView mButtonGetIdentifyCode;// 获取验证码的按钮
	private String mPhoneNum;
	private Runnable mRunnable;// 定时任务，用来实现60秒倒计时
	private int HANDLER_TIME_UPDATE = 48;// 定时任务处理
	public static final String Intent_key = "MESSAGE";
	/**
	 * Same values as the bind screen's reply codes. They share mHandler with 48 and 64, so they
	 * must stay distinct.
	 */
	public static int HANDLER_BINDMOBILE = 16;// 绑定手机方法处理
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 32;// 获取短信验证码处理
	private int HANDLER_PLATFORMCOIN = 64;// 获取剩余点数处理
	private TextView mTextTile;// 标题栏
	private TextView mTextUserName;// 标题栏中用户名处

	private String mStatus = "0";// 是否开通手机绑定，默认没开通

	/**
	 * Dispatches on msg.what for the server replies and the countdown ticks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_BINDMOBILE) {
				Toast.makeText(AccountCenterChangephone.this
						.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				if (msg.obj.toString().equals(
						getString(Util.getResID(
								AccountCenterChangephone.this,
								"float_window_bond_succes", "string")))) {
					// 更新绑定手机号码
					Conet.phone = mPhoneNum;
					// Result code 2 and the "qianming1" extra are what the bind screen's
					// onActivityResult checks. Because the launching intent is reused, its
					// "qianming" extra is sent back as well.
					setResult(2, getIntent().putExtra("qianming1", mPhoneNum));
					finish();
					// Cancels a pending tick and restores the counter after finish.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
				}
			} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
				// An arg1 of 1 starts the countdown. Any other value re-enables the button and
				// shows the error text.
				if (msg.arg1 == 1) {
					countDown();
				} else {
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					Toast.makeText(AccountCenterChangephone.this
							.getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_TIME_UPDATE) {
				// Same tick rule as the bind screen. At 0 the pending run is cancelled, the label
				// is restored and mTime resets to 60.
				if (mTime > 0) {
					mButtonGetIdentifyCode.setText(mTime + "s");
				} else {
					mHandler.removeCallbacks(mRunnable);
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					mButtonGetIdentifyCode.setText(Util.getResID(
							AccountCenterChangephone.this,
							"float_window_get_identify_code", "string"));
					mTime = 60;
				}
			} else if (msg.what == HANDLER_PLATFORMCOIN) {
				Map<String, String> myMap = (Map<String, String>) msg.obj;
				mStatus = myMap.get("status");
			}
		}
	};
	private int mTime = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_account_change_bond_phone", "layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_change_bond_phone",
				"string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);
		initView();
	}

	/**
	 * 初始化页面控件，和为个控件添加事件
	 */
	private void initView() {
		EditText name=(EditText) findViewById(Util
					.getResID(this,
							"float_window_account_edittext_phone_number", "id"));
		name.setTextColor(Color.BLACK);
		
		final EditText _edittext_msg_identify_code = (EditText) findViewById(Util
				.getResID(
						this,
						"float_window_account_edittext_msg_identify_code1",
						"id"));
		_edittext_msg_identify_code.setTextColor(Color.BLACK);
		
		 final	EditText _edittext_phone_number = (EditText) findViewById(Util
					.getResID(this,
							"float_window_account_edittext_phone_number1", "id"));
			_edittext_phone_number.setTextColor(Color.BLACK);
			
			
		
		TextView text = (TextView) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_text1", "id"));
		mButtonGetIdentifyCode = (TextView) findViewById(Util.getResID(this,
				"float_window_account_button_get_identify_code1", "id"));
		mButtonGetIdentifyCode
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						String message = "";
						// The code goes to the currently bound number, checked with the same phone
						// rule as typed input.
						String edit = Conet.phone;
						if (edit != null) {
							message = HttpUtil.judgePhoneNumberInvalid(edit);
							if (message.equals(HttpUtil.STRINGVALID)) {
								HttpUtil.changesendMsage(mUser, edit,
										mHandler);
								mButtonGetIdentifyCode.setEnabled(false);
								mButtonGetIdentifyCode.setClickable(false);
								// 启动定时器
								mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1,
										1).sendToTarget();

								Toast.makeText(
										AccountCenterChangephone.this
												.getApplicationContext(),
										Util.getResID(
												AccountCenterChangephone.this,
												"float_window_smg_succes",
												"string"), Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
						Toast.makeText(
								AccountCenterChangephone.this
										.getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				});

		Button bt_bond_phone_sure = (Button) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_btn_sure1", "id"));
		// The mask keeps the first three and last four characters, so Conet.phone must hold at
		// least four. The bind screen opens this one only when Conet.phone is non-empty.
		name.setFocusable(false);
		name
				.setText(Conet.phone.substring(0, 3)
						+ "****"
						+ Conet.phone.substring(Conet.phone.length() - 4,
								Conet.phone.length()));
		
		// Validates the new number, rejects an empty code, then sends the new number, the old
		// number and the code.
		bt_bond_phone_sure.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String message = "";
				Editable editText = _edittext_phone_number.getText();
				Editable editText1 = _edittext_msg_identify_code.getText();
				if (editText != null) {
					message = HttpUtil
							.judgePhoneNumberInvalid(editText.toString());
					// 当前为提交状态
					if (message.equals(HttpUtil.STRINGVALID)) {
						if((editText1==null)||("".equals(editText1.toString()))){
							Toast.makeText(
									AccountCenterChangephone.this
											.getApplicationContext(),
									Util.getResID(
											AccountCenterChangephone.this,
											"ledi_identify_code_not_allow_null",
											"string"), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						HttpUtil.changebingMobile(mUser, editText.toString(),Conet.phone,
								editText1.toString(), mHandler);
						// Kept for the success branch, which stores it and returns it to the
						// caller.
						mPhoneNum = editText.toString();
						return;
					}
				}
				Toast.makeText(
						AccountCenterChangephone.this.getApplicationContext(),
						message, Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * 使用Handler实现倒计时效果
	 */
	private void countDown() {
		// Each run decrements mTime and reposts itself one second later while mTime is positive,
		// then sends a tick. The tick that finds 0 cancels the last repost.
		mRunnable = new Runnable() {
			public void run() {
				if (mTime > 0) {
					mTime--;
					mHandler.postDelayed(this, 1000);
				}
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		// A delay of 0 runs the first decrement as soon as the queue reaches it.
		mHandler.postDelayed(mRunnable, 0);
	}

}
