/*
 * Mirrors saved logins across packages. The send methods first change the local UserAccountDao
 * store, then broadcast a save or delete intent, tagged with the sender's package, to each package
 * listed under key_server_package_name_array plus the box package. onReceive applies such intents
 * from other packages to its own store, so the copies stay alike. Share requests go to the box
 * package alone.
 */
package com.zhuanqianyouxi.qt.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvotia.bean.MessageShare2BoxInfoBean;
import com.belvotia.bean.UserAccount;
import com.belvotia.db.UserAccountDao;
import com.belvotia.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved-account lists of the platform's games and its box app in step: a change made here is
 * broadcast to each of them, and a change broadcast by another game is applied here.
 */
public class UserAccountReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.zhuanqianyouxi.qt.USER_ACCOUNT";
	private static final String BOX_PACKAGE = "com.zhuanqianyouxi.qt";

	@Override
	public void onReceive(Context context, Intent intent) {
		// send can target this app's own package too, so intents it sent itself are dropped by
		// their from extra.
		if (context.getPackageName().equals(intent.getStringExtra("from"))) {
			return;
		}
		String userName = intent.getStringExtra("userName");
		if ("save".equals(intent.getStringExtra("type"))) {
			// A missing userId extra becomes 0.
			UserAccountDao.saveOrUpdate(context, new UserAccount(userName, intent.getStringExtra("password"), intent.getIntExtra("userId", 0)));
		} else if ("delete".equals(intent.getStringExtra("type"))) {
			UserAccountDao.deleteByName(context, userName);
		}
	}

	public static void sendSaveInfo2AllCpAndBox(Activity activity, String userName, String password, int userId) {
		UserAccountDao.saveOrUpdate(activity, new UserAccount(userName, password, userId));
		Intent intent = newIntent(activity, "save");
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("userId", userId);
		send(activity, intent);
	}

	public static void sendDeleteInfo2AllCpAndBox(Activity activity, String userName) {
		UserAccountDao.deleteByName(activity, userName);
		Intent intent = newIntent(activity, "delete");
		intent.putExtra("userName", userName);
		send(activity, intent);
	}

	public static void sendShare2BoxBroadcast(Activity activity, MessageShare2BoxInfoBean info) {
		Intent intent = newIntent(activity, "share");
		intent.putExtra("javascriptInterfaceName", info.javascriptInterfaceName);
		intent.putExtra("shareMethodName", info.shareMethodName);
		intent.setPackage(BOX_PACKAGE);
		activity.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, String type) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", type);
		intent.putExtra("from", context.getPackageName());
		return intent;
	}

	/** To each game package the page gave (cmd_init_all_package_name: a JSON array or a comma list) and the box. */
	private static void send(Context context, Intent intent) {
		String names = (String) SPUtils.get(context, "key_server_package_name_array", "");
		List<String> packages = new ArrayList<String>();
		// Brackets, quotes and whitespace are stripped so a JSON array and a comma list split
		// alike: ["a.b", "c.d"] and a.b, c.d both give a.b and c.d. Blank and repeated names are
		// skipped, and an empty setting leaves only the box.
		for (String name : names.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (!TextUtils.isEmpty(name) && !packages.contains(name)) {
				packages.add(name);
			}
		}
		if (!packages.contains(BOX_PACKAGE)) {
			packages.add(BOX_PACKAGE);
		}
		for (String name : packages) {
			// Each package gets its own copy, so setPackage does not change the shared intent.
			context.sendBroadcast(new Intent(intent).setPackage(name));
		}
	}
}
