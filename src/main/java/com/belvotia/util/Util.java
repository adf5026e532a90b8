/*
 * Static helpers for the login and account screens: resource ids by name, phone and user-name
 * checks, dp-to-pixel conversion, network state, query-string building and password updates in the
 * saved account store. init keeps a preferences object and an activity in static fields for later
 * pages.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.belvotia.bean.UserAccount;
import com.belvotia.db.UserAccountDao;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Util {
	/** Kept by init for the recovery dialog's pages: the "userInfor.xml" preferences and their activity. */
	public static SharedPreferences sp;
	public static Activity mActivity;

	/**
	 * Returns 0 when no resource of that name and type exists in the app package.
	 */
	public static int getResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits starting with 1 and then 3–9: "13800000000" passes, while
		// "12800000000" and 10-digit numbers fail.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean checkUserName(String userName) {
		// 4 to 20 ASCII letters, digits or underscores: "abc" fails and "user_01" passes.
		return userName != null && userName.matches("^[a-zA-Z0-9_]{4,20}$");
	}

	public static void init(SharedPreferences preferences, Activity activity) {
		sp = preferences;
		mActivity = activity;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** True, with a toast, when there is no network. */
	public static boolean checkInter(Activity activity, boolean isShowDialog) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Callers go on only when this returns false; the toast appears on every offline call.
		if (info == null || !info.isConnected()) {
			Toast.makeText(activity, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False when there is no active network or it is mobile data.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The map as a query string: k1=v1&k2=v2, values URL-encoded. */
	public static String SplitJointStr(HashMap<String, String> map) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Changes the saved account's password where the login dialog saved it. */
	public static void updataUserPassword(Context context, String user, String password) {
		// Every stored account with that exact user name is updated and saved back.
		for (UserAccount account : UserAccountDao.queryAll(context)) {
			if (account.getUserName().equals(user)) {
				account.setPassword(password);
				UserAccountDao.saveOrUpdate(context, account);
			}
		}
	}
}
