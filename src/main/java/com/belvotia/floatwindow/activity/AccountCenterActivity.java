/*
 * Shows the floating-window account center: a title, the current user name, and a content area
 * whose child layout is swapped between an account menu, a password-change form and a
 * phone-binding form. Network calls go through HttpUtil, which reports back by sending Messages to
 * mHandler with one of the HANDLER_* codes. mHandler then shows toasts, saves a changed password,
 * records a bound phone, drives the 60-second resend countdown and stores platform-coin figures.
 * The real-name lookup runs on its own thread and posts to a second handler, which opens RealName
 * or RealNameSure.
 */
package com.belvotia.floatwindow.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class AccountCenterActivity extends FatherActivity {

	/**
	 * The HANDLER_* values are the msg.what codes mHandler dispatches on, so they must stay
	 * distinct from each other.
	 */
	public int HANDLER_CHANGEPWD = 0;

	public int HANDLER_BINDMOBILE = 1;

	public int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 2;

	/**
	 * Sent both by the get-code click, to show the starting value, and by the countdown runnable
	 * once per second.
	 */
	private int HANDLER_TIME_UPDATE = 3;
	public int HANDLER_PLATFORMCOIN = 4;

	private TextView mTextTile;
	private TextView mTextUserName;

	private View mChildView;

	private LinearLayout mLayoutContent;

	private View.OnClickListener mChildViewClickListener;

	/**
	 * Read once when the instance is created, so later changes to Conet.userName do not reach the
	 * password and phone requests made here.
	 */
	private String mUser = Conet.userName;
	private String mNewPwd;
	private String mSureNewPad;
	private String mOlePwd;

	private String mPhoneNum;
	private TextView mButtonGetIdentifyCode;// 获取验证码

	/**
	 * This field and the coin fields below are filled from the result map in the
	 * HANDLER_PLATFORMCOIN branch.
	 */
	private String mStatus = "0";

	private String mRebate;// 折扣

	private String mUsableCoupon;// 可用优惠劵数量

	private String mCoupon;// 优惠劵数量

	private String mPlatformCoin;// 平台币数量

	private Handler mHandler;// 用于接收请求结果消息，并更新UI

	// --------------------------------------60s倒计时设置-----------------------
	private Runnable mRunnable;// 用于改变获取验证码按钮

	/**
	 * Seconds left before the get-code button is usable again. It is reset to 60 whenever the
	 * countdown ends or is cancelled, so the next run starts full.
	 */
	private int mTime = 60;

	// 实名认证查询结果：1 跳转实名认证页面，22 跳转实名信息确认页面
	Handler handler = new Handler() {
		// Runs on the main thread, so starting activities here works even though the messages come
		// from the real-name worker thread. Codes other than 1 and 22 are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(AccountCenterActivity.this,
						RealName.class);
				startActivity(intent);
			} else if (msg.what == 22) {
				Intent intent = new Intent(AccountCenterActivity.this,
						RealNameSure.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_accountcenteractivity", "layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_account_center",
				"string"));

		mTextUserName = (TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setTextSize(17.0f);
		mTextUserName.setText(Conet.userName);

		mLayoutContent = (LinearLayout) findViewById(Util.getResID(this,
				"float_window_layout_content", "id"));
		// The listener and mHandler must exist before initViewAccount runs, because it binds the
		// menu rows to the listener and passes mHandler to the coin request.
		initListener();
		initHandler();
		initViewAccount();// 加载账户页面

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success is detected by comparing msg.obj's text with the localized success
				// string. Any other text, such as a server error, is only shown as a toast. In
				// both cases the view goes back to the account menu.
				if (msg.what == HANDLER_CHANGEPWD) {// 修改密码 返回消息
					Toast.makeText(getApplicationContext(),
							msg.obj.toString() + "", Toast.LENGTH_SHORT).show();
					if (msg.obj.toString()
							.equals(getString(Util.getResID(
									AccountCenterActivity.this,
									"float_window_pwdmodify_succes", "string")))) {
						// 把新密码保存
						resetShare_dao_pwd();
					}
					initViewAccount();

				} else if (msg.what == HANDLER_BINDMOBILE) {// 绑定手机号码 返回消息
					Toast.makeText(getApplicationContext(),
							msg.obj.toString() + "", Toast.LENGTH_SHORT).show();

					// Only on success is the countdown stopped and the menu shown. A failed bind
					// leaves the form open so the user can retry.
					if (msg.obj.toString()
							.equals(getString(Util.getResID(
									AccountCenterActivity.this,
									"float_window_bond_succes", "string")))) {
						// 停止验证码的倒计时，返回账户首页
						Conet.phone = mPhoneNum;
						// mRunnable stays null until countDown has run once.
						if (mRunnable != null) {
							mHandler.removeCallbacks(mRunnable);
							mTime = 60;
						}

						initViewAccount();
					}

				} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
					// arg1 == 1 means the code request succeeded, so the countdown starts.
					// Otherwise the button, which was disabled on click, is enabled again and the
					// message is shown.
					if (msg.arg1 == 1) {
						countDown();
					} else {
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						Toast.makeText(getApplicationContext(),
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}

				} else if (msg.what == HANDLER_TIME_UPDATE) {
					// Example: when the runnable moves mTime from 1 to 0, it also schedules itself
					// again. This branch then sees 0, removes that pending run, restores the
					// button text and resets mTime to 60.
					if (mTime > 0) {
						mButtonGetIdentifyCode.setText(mTime + "s");
					} else {
						mHandler.removeCallbacks(mRunnable);
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						mButtonGetIdentifyCode.setText(Util.getResID(
								AccountCenterActivity.this,
								"float_window_get_identify_code", "string"));
						mTime = 60;
					}

				} else if (msg.what == HANDLER_PLATFORMCOIN) {
					// Each value comes from the map by key ("status", "rebate", "usable_coupon",
					// "coupon", "money"). A key that is missing leaves the matching field null.
					Map<String, String> objRes = (Map<String, String>) msg.obj;
					Log.e("****", "objRes: " + objRes.toString());
					mStatus = objRes.get("status");
					mRebate = objRes.get("rebate");
					mUsableCoupon = objRes.get("usable_coupon");
					mCoupon = objRes.get("coupon");
					mPlatformCoin = objRes.get("money");
				}
			}
		};
	}

	private void initListener() {
		mChildViewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are looked up by resource name on every click, so each branch compares
				// against Util.getResID rather than against R constants.
				int id = v.getId();
				if (id == Util.getResID(AccountCenterActivity.this,
						"float_window_account_modify_pwd_textview", "id")) {// 跳转修改密码
																				// 页面
					Intent intent = new Intent(AccountCenterActivity.this,
							AccountCenterActivitypwd.class);
					startActivity(intent);
				} else if (id == Util.getResID(AccountCenterActivity.this,
						"float_window_account_bond_phone_textview", "id")) {// 跳转绑定手机
																				// 页面
					Intent intent = new Intent(AccountCenterActivity.this,
							AccountCenterActivityphone.class);
					startActivity(intent);
				}

				else if (id == Util.getResID(AccountCenterActivity.this,
						"float_window_account_qiehuan", "id")) {// 切换用户名
					// The float window is notified first and this screen closes after, so the
					// account switch is handled outside this activity.
					accountQuitUserName();// 通知主悬浮窗 监听，切换用户名
					finish();
				} else if (id == Util
						.getResID(AccountCenterActivity.this,
								"float_window_account_quit_username_textview",
								"id")) {// 实名认证

					// The request runs off the main thread, and its result reaches the UI only
					// through handler.
					new Thread() {
						@Override
						public void run() {
							super.run();
							// Any exception from the request or the JSON parsing, such as a
							// missing "id_card" key, is caught with no action, so no screen opens.
							try {
								NameValuePair[] params = {
										new NameValuePair("uid", Conet.uid) };
								String Jsondata = HttpUtil.getData(Conet.getrealnameSure,
										params);
								System.out.println("进入身份证验证接口："
										+ Jsondata.toString());
								JSONObject obj = new JSONObject(Jsondata);
								String id_card = obj.getString("id_card");
								String realname = obj.getString("realname");
								// When both fields equal "boom", message 1 opens RealName.
								// Otherwise the returned name and id card are stored in Conet for
								// RealNameSure, and message 22 is sent.
								if (id_card.equals("boom")
										&& realname.equals("boom")
										|| (id_card == "boom" && realname == "boom")) {
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									Conet.realName_ = realname;
									Conet.idCard_ = id_card;
									Message msg = Message.obtain();
									msg.what = 22;
									handler.sendMessage(msg);
								}

							} catch (Exception e) {

							}

						}
					}.start();
				} else if (id == Util.getResID(AccountCenterActivity.this,
						"float_window_account_modify_pwd_btn_cancel", "id")) {// 取消
																				// 返回当前账户首页
					initViewAccount();

				} else if (id == Util.getResID(AccountCenterActivity.this,
						"float_window_account_bond_phone_btn_cancel", "id")) {// 取消，停止之前验证码
																				// 倒计时
																				// ，
																				// 返回当前账户首页

					if (mRunnable != null) {
						// Cancelling removes the pending countdown tick and resets the timer, so
						// returning to the form starts again from 60.
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
					initViewAccount();
				}
			}
		};
	}

	/**
	 * Operate.floatViewListener is a shared static hook. When it is absent, the switch does
	 * nothing beyond closing this screen.
	 */
	private void accountQuitUserName() {
		if (Operate.floatViewListener != null) {// 避免未实现监听的情况下，空指针异常
			Operate.floatViewListener.onChangeAccountButtonClicked();
		}
	}

	// ----------------------------跳转到账户中心页---------------------------------------
	private void initViewAccount() {
		// 平台币的处理
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id + "", Conet.money
				+ "", mHandler, HANDLER_PLATFORMCOIN);

		// Each call sends a new coin request and rebuilds the menu from a fresh inflation.
		// removeAllViews comes first so only one child layout is ever shown.
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(
				Util.getResID(this,
						"float_window_accountcenteractivity_account", "layout"),
				null);

		TextView textViewModifyPwd = (TextView) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_modify_pwd_textview", "id"));
		// All four rows share one listener, which branches on the clicked view's id.
		textViewModifyPwd.setOnClickListener(mChildViewClickListener);
		TextView textViewBondPhone = (TextView) mChildView.findViewById(Util
				.getResID(this, "float_window_account_bond_phone_textview",
						"id"));
		textViewBondPhone.setOnClickListener(mChildViewClickListener);

		TextView textViewQuitUserName = (TextView) mChildView.findViewById(Util
				.getResID(this,
						"float_window_account_quit_username_textview", "id"));
		textViewQuitUserName.setOnClickListener(mChildViewClickListener);

		TextView text_qiehuan = (TextView) mChildView.findViewById(Util
				.getResID(this, "float_window_account_qiehuan", "id"));
		text_qiehuan.setOnClickListener(mChildViewClickListener);

		mLayoutContent.addView(mChildView);
	}

	// ---------------------------跳转到修改密码页---------------------------------------
	private void initViewAccountModifyPwd() {
		// The form fields are final locals so the confirm listener below can read their current
		// text at click time.
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(
				Util.getResID(this,
						"float_window_accountcenteractivity_account_modify_pwd",
						"layout"), null);
		final EditText editTextAccountPwd = (EditText) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_textview_account_pwd", "id"));
		editTextAccountPwd.setTextColor(Color.BLACK);
		mOlePwd = editTextAccountPwd.getText().toString().trim();

		final EditText editTextNewPwd = (EditText) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_edittext_new_pwd", "id"));
		editTextNewPwd.setTextColor(Color.BLACK);
		final EditText editTextNewPwdSure = (EditText) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_edittext_new_pwd2", "id"));
		editTextNewPwdSure.setTextColor(Color.BLACK);

		Button bt_botton_self = (Button) mChildView.findViewById(Util.getResID(
				this, "float_window_account_modify_pwd_btn_sure", "id"));
		bt_botton_self.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mOlePwd = editTextAccountPwd.getText().toString().trim();
				Editable newPwd = editTextNewPwd.getText();
				mSureNewPad = editTextNewPwdSure.getText().toString().trim();

				// judgePassInvalid returns HttpUtil.STRINGVALID when the input is acceptable, and
				// otherwise returns the message to show. Only valid input reaches changePass,
				// whose result arrives as HANDLER_CHANGEPWD.
				if (newPwd != null) {
					String res = HttpUtil.judgePassInvalid(mUser,
							newPwd.toString(), mOlePwd, mSureNewPad);
					if (res.equals(HttpUtil.STRINGVALID)) {
						// Kept in mNewPwd so resetShare_dao_pwd can store it when the success
						// message arrives.
						mNewPwd = newPwd.toString();
						HttpUtil.changePass(mUser, mOlePwd, mNewPwd, mHandler);
					} else {
						Toast.makeText(getApplicationContext(), res,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		mLayoutContent.addView(mChildView);
	}

	/**
	 * Writes the new password to Conet.user, to Util.updataUserPassword, and to the
	 * "userInfor.xml" preferences under "passWord". commit() writes synchronously before
	 * returning.
	 */
	private void resetShare_dao_pwd() {
		mOlePwd = mNewPwd;
		Conet.user.setPassword(mNewPwd);
		Util.updataUserPassword(AccountCenterActivity.this, mUser, mNewPwd);
		SharedPreferences.Editor editor = getSharedPreferences("userInfor.xml",
				MODE_PRIVATE).edit();
		editor.putString("passWord", mNewPwd);
		editor.commit(); // 提交

	}

	// --------------------------跳转到绑定手机页--------------------------------------
	private void initViewAccountBondPhone() {
		// Follows the same swap pattern as the other views: clear the container, inflate the form,
		// wire it up, then add it.
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(
				Util.getResID(this,
						"float_window_accountcenteractivity_account_bond_phone",
						"layout"), null);
		final EditText editTextPhoneNumber_phone = (EditText) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_edittext_phone_number", "id"));
		editTextPhoneNumber_phone.setTextColor(Color.BLACK);
		final EditText phoneCode_phone = (EditText) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_edittext_msg_identify_code", "id"));
		phoneCode_phone.setTextColor(Color.BLACK);

		LinearLayout layout_code = (LinearLayout) mChildView
				.findViewById(Util.getResID(this,
						"float_window_account_layout_msg_identifycode", "id"));
		TextView text_status = (TextView) mChildView.findViewById(Util
				.getResID(this, "float_window_account_bond_phone_text", "id"));
		mButtonGetIdentifyCode = (TextView) mChildView.findViewById(Util
				.getResID(this,
						"float_window_account_button_get_identify_code", "id"));
		mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Editable phonenumber = editTextPhoneNumber_phone.getText();

				if (phonenumber != null) {
					// Same contract as the password check: STRINGVALID means the number can be
					// sent.
					String res = HttpUtil.judgePhoneNumberInvalid(phonenumber
							.toString());
					if (res.equals(HttpUtil.STRINGVALID)) {
						HttpUtil.sendMsage(mUser, phonenumber.toString(),
								mHandler); // 邦定界面获取验证码
						// The button is disabled right away to block repeat requests. The update
						// message that follows shows the current mTime, for example "60s", until
						// the code-request result starts or cancels the countdown.
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1)
								.sendToTarget();
						Toast.makeText(
								getApplicationContext(),
								Util.getResID(AccountCenterActivity.this,
										"float_window_smg_succes", "string"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), res,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		Button bt_bond_phone_sure = (Button) mChildView.findViewById(Util
				.getResID(this, "float_window_account_bond_phone_btn_sure",
						"id")); // 确定
		Button bt_bond_phone_cancel = (Button) mChildView.findViewById(Util
				.getResID(this, "float_window_account_bond_phone_btn_cancel",
						"id")); // 取消

		// In the bound state the stored number is masked to its first 3 and last 4 characters, so
		// "12345678901" shows as "123****8901". The confirm button only gets new text and no click
		// listener.
		if (!Conet.phone.equals("")) { // 已经绑定过的状态
			text_status.setVisibility(View.VISIBLE);
			layout_code.setVisibility(View.GONE);
			editTextPhoneNumber_phone.setFocusable(false);
			editTextPhoneNumber_phone.setText(Conet.phone.substring(0, 3)
					+ "****"
					+ Conet.phone.substring(Conet.phone.length() - 4,
							Conet.phone.length()));

			bt_bond_phone_sure.setText("绑定成功");
			bt_bond_phone_cancel.setVisibility(View.VISIBLE);
		} else {

			bt_bond_phone_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Editable phonenumber = editTextPhoneNumber_phone.getText();
					Editable phoneCode = phoneCode_phone.getText();

					if (phonenumber != null) {
						String res = HttpUtil.judgePhoneNumberInvalid(phonenumber
								.toString());
						if (res.equals(HttpUtil.STRINGVALID)) {

							// An empty code stops here before any bind request is sent.
							if (phoneCode == null
									|| "".equals(phoneCode.toString())) {
								Toast.makeText(
										getApplicationContext(),
										Util.getResID(
												AccountCenterActivity.this,
												"ledi_identify_code_not_allow_null",
												"string"), Toast.LENGTH_SHORT)
										.show();
								return;
							}

							HttpUtil.bingMobile(mUser, phonenumber.toString(),
									phoneCode.toString(), mHandler);
							// The bind result is delivered through mHandler on the main thread,
							// which only runs after this click returns. So mPhoneNum is already
							// set when the success branch copies it into Conet.phone.
							mPhoneNum = phonenumber.toString(); // 获取真实的手机号码值

						} else {
							Toast.makeText(getApplicationContext(), res,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		mLayoutContent.addView(mChildView);
	}

	// ------------------------更新按钮文字状态-------------------------------
	private void countDown() {
		// Each run lowers mTime and schedules itself one second later while mTime is above 0. It
		// always sends HANDLER_TIME_UPDATE, so starting from 60 the button shows 59s, 58s and so
		// on, down to the reset at 0.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (mTime > 0) { // 改变时间
					mTime--;
					mHandler.postDelayed(this, 1000);
				}
				// 更新界面中按钮状态
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		// A zero delay makes the first tick run as soon as the main queue reaches it, instead of
		// waiting one second.
		mHandler.postDelayed(mRunnable, 0);
	}

}
