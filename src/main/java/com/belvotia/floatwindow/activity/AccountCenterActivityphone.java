/*
 * Lets the user bind a phone number to the current account, or, when one is already bound, shows
 * it masked and opens the change-phone screen. The get-code and confirm buttons check the typed
 * number with HttpUtil, then start requests that hand mHandler for the replies. mHandler takes
 * those replies and also the ticks of a 60-second countdown that relabels the get-code button. The
 * shared state is the static Conet.phone and Conet.userName, the counter mTime and the pending
 * mRunnable. The change-phone screen reports a new number back through onActivityResult.
 */
package com.belvotia.floatwindow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

public class AccountCenterActivityphone extends FatherActivity {
	/**
	 * Public reply codes for the bind request and the SMS-code request. They share mHandler with
	 * the private codes 48 and 64, so all four values must stay distinct.
	 */
	public static int HANDLER_BINDMOBILE = 16;// 绑定手机方法处理
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 32;// 获取短信验证码处理
	private EditText _edittext_phone_number;// 手机号码
	/**
	 * Read from Conet.userName once, when the activity is constructed, and sent with every request
	 * from this screen.
	 */
	private String mUser = Conet.userName;
	private TextView mButtonGetIdentifyCode;// 获取验证码的按钮
	/**
	 * Number sent with the last bind request. It is copied into Conet.phone only when the success
	 * reply arrives.
	 */
	private String mPhoneNum;
	private Runnable mRunnable;// 定时任务，用来实现60秒倒计时
	private int HANDLER_TIME_UPDATE = 48;// 定时任务处理
	private int HANDLER_PLATFORMCOIN = 64;// 获取剩余点数处理
	private TextView mTextTile;// 标题栏
	private TextView mTextUserName;// 标题栏中用户名处

	/**
	 * Replaced by the "status" entry of a HANDLER_PLATFORMCOIN reply. Starts as "0".
	 */
	private String mStatus = "0";// 是否开通手机绑定，默认没开通

	/**
	 * Dispatches on msg.what. It handles the server replies and the countdown ticks on the thread
	 * whose looper the handler was created with.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_BINDMOBILE) {
				Toast.makeText(AccountCenterActivityphone.this
						.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				// Success is detected by an exact match between the reply text and the localized
				// success string. Any other text is only shown as a toast.
				if (msg.obj.toString().equals(
						getString(Util.getResID(
								AccountCenterActivityphone.this,
								"float_window_bond_succes", "string")))) {
					// 更新绑定手机号码
					Conet.phone = mPhoneNum;
					finish();
					// Cancels a pending countdown tick and restores the counter, so no further
					// ticks are posted after finish.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
				}
			} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
				// An arg1 of 1 means the code was sent, so the countdown starts. Otherwise the
				// reply text is an error, and the button is re-enabled so the user can ask again.
				if (msg.arg1 == 1) {
					countDown();
				} else {
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					Toast.makeText(AccountCenterActivityphone.this
							.getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_TIME_UPDATE) {
				// While seconds remain, the button shows e.g. "42s". At 0 the pending runnable is
				// cancelled, the label is restored and mTime goes back to 60 for the next request.
				if (mTime > 0) {
					mButtonGetIdentifyCode.setText(mTime + "s");
				} else {
					mHandler.removeCallbacks(mRunnable);
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					mButtonGetIdentifyCode.setText(Util.getResID(
							AccountCenterActivityphone.this,
							"float_window_get_identify_code", "string"));
					mTime = 60;
				}
			} else if (msg.what == HANDLER_PLATFORMCOIN) {
				// Unchecked cast: the sender of this code must put a Map<String, String> in
				// msg.obj.
				Map<String, String> myMap = (Map<String, String>) msg.obj;
				mStatus = myMap.get("status");
			}
		}
	};
	/**
	 * Seconds left on the countdown. It is 60 whenever no countdown is running.
	 */
	private int mTime = 60;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_accountcenteractivity_account_bond_phone_new",
				"layout"));

		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_bond_phone",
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
		_edittext_phone_number = (EditText) findViewById(Util
				.getResID(this,
						"float_window_account_edittext_phone_number", "id"));
		_edittext_phone_number.setTextColor(Color.BLACK);
		final EditText _edittext_msg_identify_code = (EditText) findViewById(Util
				.getResID(this,
						"float_window_account_edittext_msg_identify_code",
						"id"));
		_edittext_msg_identify_code.setTextColor(Color.BLACK);
		LinearLayout layout = (LinearLayout) findViewById(Util.getResID(this,
				"float_window_account_layout_msg_identifycode", "id"));
		TextView text = (TextView) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_text", "id"));
		// 获取验证码按钮
		mButtonGetIdentifyCode = (TextView) findViewById(Util.getResID(this,
				"float_window_account_button_get_identify_code", "id"));
		// Checks the typed number locally. If it is valid, the button sends the request and
		// disables itself so it cannot be pressed twice. It also posts an immediate tick, so the
		// label reads "60s" at once, but the decrementing countdown only starts on a code-32 reply
		// with arg1 1.
		mButtonGetIdentifyCode
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						String message = "";
						Editable edit = _edittext_phone_number.getText();
						if (edit != null) {
							message = HttpUtil.judgePhoneNumberInvalid(edit
									.toString());
							// 当前为提交状态
							if (message.equals(HttpUtil.STRINGVALID)) {
								HttpUtil.sendMsage(mUser, edit.toString(),
										mHandler);
								mButtonGetIdentifyCode.setEnabled(false);
								mButtonGetIdentifyCode.setClickable(false);
								// 启动定时器
								mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1,
										1).sendToTarget();

								Toast.makeText(
										AccountCenterActivityphone.this
												.getApplicationContext(),
										Util.getResID(
												AccountCenterActivityphone.this,
												"float_window_smg_succes",
												"string"), Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
						// Reached when validation fails, with message holding the error text, or
						// when the field text is null, with message still empty.
						Toast.makeText(
								AccountCenterActivityphone.this
										.getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				});

		Button bt_bond_phone_sure = (Button) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_btn_sure", "id"));

		Button bt_bond_phone_cancel = (Button) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_btn_cancel", "id"));

		// A non-empty Conet.phone means a number is already bound. The screen then shows it
		// read-only and masked, hides the code row and confirm button, and offers only the change
		// button.
		if (!Conet.phone.equals("")) {
			text.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			_edittext_phone_number.setFocusable(false);
			// The mask keeps the first three and last four characters, e.g. "12345678901" becomes
			// "123****8901". Conet.phone must be at least four characters long or substring
			// throws.
			_edittext_phone_number.setText(Conet.phone.substring(0, 3)
					+ "****"
					+ Conet.phone.substring(Conet.phone.length() - 4,
							Conet.phone.length()));
			bt_bond_phone_sure.setVisibility(View.GONE);
			bt_bond_phone_cancel.setVisibility(View.VISIBLE);
			bt_bond_phone_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AccountCenterActivityphone.this,
							AccountCenterChangephone.class);
					// Passes the masked text under "qianming". The outcome returns through
					// onActivityResult with request code 1.
					intent.putExtra("qianming", _edittext_phone_number
							.getText().toString());
					/* 打开更换手机页面，请求码为1 */
					AccountCenterActivityphone.this.startActivityForResult(
							intent, 1);
				}
			});
		} else {
			// The number must pass validation and the code field must be non-empty before
			// bingMobile is called. The number is then kept in mPhoneNum for the success branch of
			// mHandler.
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
										AccountCenterActivityphone.this
												.getApplicationContext(),
										Util.getResID(
												AccountCenterActivityphone.this,
												"ledi_identify_code_not_allow_null",
												"string"), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							HttpUtil.bingMobile(mUser, editText.toString(),
									editText1.toString(), mHandler);
							mPhoneNum = editText.toString();
							return;
						}
					}
					Toast.makeText(
							AccountCenterActivityphone.this.getApplicationContext(),
							message, Toast.LENGTH_SHORT).show();
				}
			});
		}

		

	}

	/**
	 * 使用Handler实现倒计时效果
	 */
	private void countDown() {
		// Each run decrements mTime and reposts itself one second later while mTime is positive,
		// then sends a tick. Starting from 60, the run that takes mTime from 1 to 0 still reposts,
		// but its own tick sees 0 and removeCallbacks cancels that repost.
		mRunnable = new Runnable() {
			public void run() {
				if (mTime > 0) {
					mTime--;
					mHandler.postDelayed(this, 1000);
				}
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		// A delay of 0 queues the first run behind messages already waiting on the handler.
		mHandler.postDelayed(mRunnable, 0);
	}

	@Override
	protected void onDestroy() {
		// Drops any queued countdown run, so it stops reposting itself after the screen is gone.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	
	// 第一个参数为请求码，第二个参数为Subactivity回传的结果码<br>
	// 第三个参数为Subactivity回传的内容<br>
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("request:" + requestCode);
		System.out.println("result:" + resultCode);
		// Request code 1 matches the startActivityForResult call above. Result 2 with the new
		// number under "qianming1" is what AccountCenterChangephone sets on a successful change.
		if (requestCode == 1 && resultCode == 2) {
			String qianming1 = data.getStringExtra("qianming1");
			_edittext_phone_number.setText(qianming1);
			// Replaces the plain number just set with the masked form. The same four-character
			// minimum applies.
			_edittext_phone_number.setText(qianming1.substring(0, 3) + "****"+qianming1
					.substring(qianming1.length() - 4,qianming1.length()));
			Conet.phone = qianming1;
		}
	}
}
