/*
 * Sends account and wallet requests as form POSTs on new background threads, and passes the
 * results to a caller's Handler as Messages. Each request method calls getData, reads the JSON
 * reply, tags the Message with a code from the calling screen (or a given msgWhat), and sends it,
 * so the result is handled on the Handler's own thread. getData returns the body only for HTTP 200
 * and an empty string otherwise, which callers treat as failure. Two validators check password and
 * phone input and return STRINGVALID or an error text.
 */
package com.belvotia.floatwindow.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvotia.floatwindow.activity.AccountCenterActivityphone;
import com.belvotia.floatwindow.activity.AccountCenterActivitypwd;
import com.belvotia.floatwindow.activity.AccountCenterChangephone;
import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.util.Conet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Both validators return this exact string when the input passes every check.
	 */
	public static String STRINGVALID = "success"; /* 信息验证成功标志 */

	// 发送验证码接口

	public static void sendMsage(final String userName,
			final String phoneNumber, final Handler handler) {

		// getData blocks on network I/O, so it runs on its own thread and the caller gets the
		// result only through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = getData("https://api.gameplatform.example/ucenter/sendsms",
						new NameValuePair[] {
								new NameValuePair("user", userName),
								new NameValuePair("device", "android"),
								new NameValuePair("phone", phoneNumber), });
				Message message = new Message();
				message.what = AccountCenterActivityphone.HANDLER_BINDMOBILE_GETIDENTIFYCODE;
				// arg1 carries the reply's status and stays 0 when the reply is empty, has no
				// status, or is not JSON. obj holds the failure text on an empty or unparsable
				// reply and an empty string otherwise; for example, {"status":1} gives arg1 1 and
				// obj "".
				int status = 0;
				String msg = "";
				try {
					if (response == null || "".equals(response)) {
						msg = "发送验证码失败";
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							status = json.getInt("status");
						}
					}
					message.arg1 = status;
					message.obj = msg;

					System.out.println("悬浮窗绑定手机发送验证码接口：" + response);
				} catch (JSONException e) {
					e.printStackTrace();
					message.obj = "发送验证码失败";
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	// 改绑手机发送验证码接口

	public static void changesendMsage(final String userName,
			final String phoneNumber, final Handler handler) {

		// Works the same way as sendMsage, but posts to the sendyzm endpoint and tags the message
		// with AccountCenterChangephone's code.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = getData("https://api.gameplatform.example/ucenter/sendyzm",
						new NameValuePair[] {
								new NameValuePair("user", userName),
								new NameValuePair("device", "android"),
								new NameValuePair("phone", phoneNumber), });
				Message message = new Message();
				message.what = AccountCenterChangephone.HANDLER_BINDMOBILE_GETIDENTIFYCODE;
				int status = 0;
				String msg = "";
				try {
					if (response == null || "".equals(response)) {
						msg = "发送验证码失败";
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							status = json.getInt("status");
						}
					}
					message.arg1 = status;
					message.obj = msg;

					System.out.println("悬浮窗改绑手机号发送验证码接口：" + response);
				} catch (JSONException e) {
					e.printStackTrace();
					message.obj = "发送验证码失败";
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	// 绑定手机

	public static void bingMobile(final String userName,
			final String phoneNumber, final String code, final Handler handler) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = getData(
						"https://api.gameplatform.example/ucenter/bindmobile",
						new NameValuePair[] {
								new NameValuePair("user", userName),
								new NameValuePair("phone", phoneNumber),
								new NameValuePair("device", "android"),
								new NameValuePair("code", code) });
				Message message = new Message();
				message.what = AccountCenterActivityphone.HANDLER_BINDMOBILE;
				// The message carries only text: the reply's msg field when present, else this
				// failure text, which also covers empty or non-JSON replies. For example,
				// {"status":1,"msg":"ok"} gives obj "ok".
				String msg = "绑定失败";
				try {
					if (response == null || "".equals(response)) {
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							json.getInt("status");
						}
						if (json.has("msg")) {
							msg = json.getString("msg");
						}
					}

					message.obj = msg;
				} catch (JSONException e) {
					e.printStackTrace();
					message.obj = msg;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/** 改绑手机账号 */

	public static void changebingMobile(final String userName,
			final String phoneNumber, final String oldphoneNumber,
			final String code, final Handler handler) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts to the same bindmobile endpoint as bingMobile, adds old_phone, and reports
				// under AccountCenterChangephone's code.
				String response = getData(
						"https://api.gameplatform.example/ucenter/bindmobile",
						new NameValuePair[] {
								new NameValuePair("user", userName),
								new NameValuePair("phone", phoneNumber),
								new NameValuePair("device", "android"),
								new NameValuePair("code", code),
								new NameValuePair("old_phone", oldphoneNumber), });
				System.out.println("绑定手机号返回的信息" + response.toString());

				Message message = new Message();
				message.what = AccountCenterChangephone.HANDLER_BINDMOBILE;
				String msg = "绑定失败";
				try {
					if (response == null || "".equals(response)) {
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							json.getInt("status");
						}
						if (json.has("msg")) {
							msg = json.getString("msg");
						}
					}

					message.obj = msg;
				} catch (JSONException e) {
					e.printStackTrace();
					message.obj = msg;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/** 修改密码接口 */

	public static void changePass(final String userName, final String oldPwd,
			final String newPwd, final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = getData(
						"https://api.gameplatform.example/ucenter/changepass",
						new NameValuePair[] {
								new NameValuePair("user", userName),
								new NameValuePair("oldpass", oldPwd),
								new NameValuePair("device", "android"),
								new NameValuePair("newpass", newPwd) });
				System.out.println("_修改密码接口：" + response);
				Message message = new Message();
				message.what = AccountCenterActivitypwd.HANDLER_CHANGEPWD;
				// Reports the same way as the bind calls: obj is the reply's msg, or this failure
				// text when there is no msg.
				String msg = "修改密码失败";
				try {
					if (response == null || "".equals(response)) {
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							json.getInt("status");
						}
						if (json.has("msg")) {
							msg = json.getString("msg");
						}
					}

					message.obj = msg;
				} catch (JSONException e) {
					e.printStackTrace();
					message.obj = msg;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Posts the pairs as a form body using Commons HttpClient and returns the UTF-8 response body.
	 * No exception escapes for transport or read failures; the caller gets an empty string, or
	 * just the lines read before a read error.
	 */
	public static String getData(String url, NameValuePair[] data) {
		PostMethod post = new PostMethod(url);
		Log.e("sdk", "post" + data);
		// The form Content-Type header is only added when pairs are given.
		if (data != null) {
			post.addRequestHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
		}

		post.setRequestBody(data);

		Log.e("sdk", "posturl" + url);

		HttpClient httpClient = new HttpClient();
		try {
			Log.e("sdk", "post" + post.toString());
			httpClient.executeMethod(post);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This stays 0 when the request failed or the status could not be read, so the body is
		// skipped and an empty string is returned.
		int httpcode = 0;
		try {
			httpcode = post.getStatusCode();
		} catch (Exception e) {
		}
		String result = "";
		if (httpcode == 200) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						post.getResponseBodyAsStream(), "utf-8"));
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					// readLine strips line endings, so a multi-line body comes back as one joined
					// line.
					result += strLine;
				}
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else
			System.out.println("else........:" + httpcode);
		// Frees the connection whether or not the status was 200.
		post.releaseConnection();
		return result;

	}

	/**
	 * GET variant with the same status check, line joining and empty-string result on failure.
	 */
	public static String getData(String url) {
		GetMethod get = new GetMethod(url);

		Log.e("sdk", "posturl" + url);

		HttpClient httpClient = new HttpClient();
		try {
			httpClient.executeMethod(get);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int httpcode = 0;
		try {
			httpcode = get.getStatusCode();
		} catch (Exception e) {
		}
		String result = "";
		if (httpcode == 200) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						get.getResponseBodyAsStream(), "utf-8"));
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					result += strLine;
				}
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else
			System.out.println("else........:" + httpcode);
		get.releaseConnection();
		return result;

	}

	// 做个工作接口的正则，账号，密码是否合法

	public static String judgePassInvalid(String userName, String newPwd,
			String oldPwd, String newPasWord) {

		// Checks run in a fixed order and the first failure's message is returned, so an empty old
		// password is reported before any problem with the new one. newPasWord is the repeated
		// entry that must equal newPwd.
		if (oldPwd == null || "".equals(oldPwd)) {
			return "旧密码不能为空";
		}
		if (newPwd == null || "".equals(newPwd)) {
			return "新密码不能为空";
		}
		// 2.验证密码和旧密码不能一致
		if (newPwd.equals(oldPwd)) {
			return "新密码不能与旧密码一致";
		}
		if (newPwd.equals(userName)) {
			return "用户名与密码不能一致";
		}
		if (!newPwd.equals(newPasWord)) {
			return "2次输入新密码不一致";
		}
		// 3.验证密码不能以_开头
		Pattern p = Pattern.compile("^_.*");
		// Matches any password whose first character is an underscore.
		Matcher m = p.matcher(newPwd);
		if (m.matches()) {
			return "密码不能以“_”开头";
		}
		// 4.密码格式正确
		// 密码应该由6-20为的字母，数字，下划线组成，小于6，或大于20为密码长度不正确，有其他字符为非法字符

		if (newPwd.length() < 6 || newPwd.length() > 20) {
			return "密码长度必须大于6位,小于20位";
		}

		// The length is already known to be 6 to 20 here, so this only rejects characters other
		// than letters, digits and underscore. For example, "abc12!" passes the length check but
		// fails here, while "abc_123" passes every check.
		p = Pattern.compile("[a-zA-Z0-9_]{6,20}");
		m = p.matcher(newPwd);
		if (!m.matches()) {
			return "非法字符";
		}
		return STRINGVALID;
	}

	/**
	 * 正则验证输入的手机号码
	 */
	public static String judgePhoneNumberInvalid(String phoneNumber) {
		if (phoneNumber == null || "".equals(phoneNumber)) {
			return "手机号码不能为空";
		}
		// Accepts exactly 11 digits that start with 13 through 18. For example, "13812345678"
		// passes, while "19812345678" and the ten-digit "1381234567" fail.
		Pattern p = Pattern.compile("^(13|14|15|16|17|18)\\d{9}$");
		Matcher m = p.matcher(phoneNumber);
		if (!m.matches()) {
			return "请输入正确的手机号";
		}
		return STRINGVALID;
	}

	/**
	 * @param cash
	 *            充值金额
	 */

	public static void getPlatformCoin(final String uid, final String sid,
			final String cash, final Handler handler, final int msgWhat) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// ret is the message's obj and is filled in before sendMessage. Its status starts
				// as "0", so an empty or unparsable reply still reports status "0". Values are
				// stored as strings, except rebates, which is an ArrayList of Rebate.
				Map<String, Object> ret = new HashMap<String, Object>();
				ret.put("status", "0");
				// The channel and game ids are read from Conet's static fields when the request is
				// sent.
				String response = getData(
						"https://api.gameplatform.example/wallet/mMoney",
						new NameValuePair[] {

								new NameValuePair("uid", uid),
								new NameValuePair("sid", sid),
								new NameValuePair("cash", cash),
								new NameValuePair("channel_id", Conet.qid),
								new NameValuePair("game_id", Conet.gid),
								new NameValuePair("device", "android"), });
				Message message = new Message();
				message.what = msgWhat;
				message.obj = ret;
				try {
					if (response == null || "".equals(response)) {
					} else {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							ret.put("status", "" + json.getInt("status"));
						}
						if (json.has("rebates")) {
							ret.put("rebates",
									parseList(json.getJSONArray("rebates")));
						}
						if (json.has("usable_coupon")) {
							ret.put("usable_coupon",
									"" + json.getInt("usable_coupon"));
						}
						if (json.has("coupon")) {
							ret.put("coupon", json.getString("coupon"));
						}
						if (json.has("money")) {
							ret.put("money", json.getString("money"));
						}
					}
				} catch (JSONException e) {
					// A parse failure partway through leaves ret with whichever keys were already
					// added, and the message is still sent.
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 
	 * @Title: parseList
	 * @Description: 将JSONArray转换为List
	 */
	public static ArrayList<Rebate> parseList(JSONArray array) {
		ArrayList<Rebate> results;
		results = new ArrayList<Rebate>();
		// Each element becomes a Rebate, and any field an item lacks keeps a new Rebate's value.
		// An item whose getInt throws is skipped. For example,
		// [{"min":10,"max":100,"rebate":5},{"min":"x"}] yields a single Rebate with 10, 100 and 5.
		int size = array.length();
		JSONObject item;
		Rebate type;
		for (int i = 0; i < size; i++) {
			item = (JSONObject) array.opt(i);
			try {
				type = new Rebate();
				if (item.has("min")) {
					type.min = item.getInt("min");
				}
				if (item.has("max")) {
					type.max = item.getInt("max");
				}
				if (item.has("rebate")) {
					type.rebate = item.getInt("rebate");
				}
				results.add(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
}
