/*
 * Static entry points the game calls in order. init reads the game and channel ids, registers the
 * WeChat login receiver and asks the platform to initialize. login opens the login dialog, and
 * sendLoginSuccessNotify tells the game and starts the popup manager. submitRoleInfo records the
 * server id that payMoney sends with each order. The float view and popup manager are static and
 * tied to the current game activity, and pause and resume forward to them. Network calls run on
 * new threads, and results for the game are posted to that activity's UI thread.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotia.activity.BuyActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.interfaces.OnSwitchGameServerListener;
import com.belvotia.service.WxLoginReceiver;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * The SDK's entry points for the game: init, login, role report, payment and the float view.
 */
public class Operate {
	private static final String URL_INIT = "https://api.gameplatform.example/sdk/init";
	private static final String URL_ROLE = "https://api.gameplatform.example/sdk/role";
	private static final String URL_ORDER = "https://api.gameplatform.example/pay/order";

	/**
	 * Game callbacks. Each init, and for the pay callback each payMoney, overwrites them, so only
	 * the latest ones are called.
	 */
	public static Sdk44755InitListener initListener;
	public static OnSwitchGameServerListener switchGameServerListener;
	public static Sdk44755PayCallBack sdk44755PayCallBack;
	public static Intent startServiceIntent;
	public static Sdk44755FloatViewListener floatViewListener;
	public static OnBack2GameLinstener onBack2GameLinstener;

	/**
	 * Activity from the last init; sendLoginSuccessNotify builds the popup manager on it.
	 */
	private static Activity gameActivity;
	private static FloatView floatView;
	private static AdWindowShowManger adWindowShowManger;
	private static WxLoginReceiver wxLoginReceiver;

	public static void setDebug(boolean debug) {
		Conet.isDebug = debug;
	}

	public static void init(final Activity activity, String className, Sdk44755InitListener listener,
			OnSwitchGameServerListener switchListener) {
		// A new game activity gets its own popups and WeChat receiver.
		if (adWindowShowManger != null) {
			adWindowShowManger.onAdsDestroy(gameActivity);
			adWindowShowManger = null;
		}
		gameActivity = activity;
		Conet.isInstalledGameBox = AppTools.isPackageExists(activity, "com.zhuanqianyouxi.qt");
		initListener = listener;
		switchGameServerListener = switchListener;
		try {
			// BELVOTIA_GID and BELVOTIA_QID come from the application's manifest meta-data. If the
			// lookup throws NameNotFoundException, gid and qid keep their earlier values and the
			// init request still runs.
			Bundle bundle = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Conet.gid = String.valueOf(bundle.get("BELVOTIA_GID"));
			Conet.qid = String.valueOf(bundle.get("BELVOTIA_QID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only one receiver stays registered: the one bound to the previous activity is removed
		// before this activity's receiver is added.
		if (wxLoginReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxLoginReceiver);
		}
		wxLoginReceiver = new WxLoginReceiver(activity);
		LocalBroadcastManager.getInstance(activity).registerReceiver(wxLoginReceiver, new IntentFilter(WxLoginReceiver.ACTION));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking HTTP on the worker thread. gid, qid and oaid are read here, after the
				// meta-data step above set them.
				String answer = HttpUtil.getData(URL_INIT, new NameValuePair[] {
						new NameValuePair("gid", Conet.gid),
						new NameValuePair("qid", Conet.qid),
						new NameValuePair("oaid", Conet.oaid),
						new NameValuePair("device", "android"), });
				boolean ok = false;
				try {
					// Success means a JSON body whose status is 0. A non-JSON answer, a missing
					// status or any other value leaves ok false and logs the answer.
					ok = new JSONObject(answer).getInt("status") == 0;
				} catch (Exception e) {
					Log.i("Operate", "init: " + answer);
				}
				if (ok) {
					// Only a successful answer is cached, so a failed init keeps any earlier
					// cached server info.
					SPUtils.put(activity, "key_init_server_info_json", answer);
				}
				final boolean result = ok;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initListener.onInitResult(result);
					}
				});
			}
		}).start();
	}

	public static void login(Activity activity) {
		UtilOthers.openLoginDialog(activity);
	}

	public static void sendLoginSuccessNotify() {
		// Needs a prior init, which sets the listener and gameActivity. The popup manager is built
		// only when none exists, so repeated notifications reuse it until init clears it.
		initListener.onLoginSuccess(Conet.session_id, Conet.uid, Conet.userName);
		if (adWindowShowManger == null) {
			adWindowShowManger = new AdWindowShowManger(gameActivity);
			adWindowShowManger.initAdDialog();
		}
	}

	public static void pause(Activity activity) {
		if (floatView != null) {
			// Hidden, not dropped, so resume can show the same float view again.
			floatView.hide();
		}
		if (adWindowShowManger != null) {
			// The game activity's destroy always follows a pause while it is finishing.
			if (activity.isFinishing()) {
				adWindowShowManger.onAdsDestroy(activity);
			} else {
				adWindowShowManger.onAdsPause(activity);
			}
		}
	}

	public static void resume(Activity activity) {
		if (floatView != null) {
			floatView.show();
		}
		if (adWindowShowManger != null) {
			adWindowShowManger.onAdsResume(activity);
		}
	}

	/** Argument order: server id, server name, role id, role name, role level, VIP level, balance. */
	public static void submitRoleInfo(final String serverId, final String serverName, final String roleId,
			final String roleName, final String roleLevel, final String vipLevel, final String balance) {
		// Saved before the report so a later payMoney sends this server id.
		Conets.sid = serverId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = HttpUtil.getData(URL_ROLE, new NameValuePair[] {
						new NameValuePair("uid", Conet.uid),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", serverId),
						new NameValuePair("server_name", serverName),
						new NameValuePair("role_id", roleId),
						new NameValuePair("role_name", roleName),
						new NameValuePair("role_level", roleLevel),
						new NameValuePair("vip", vipLevel),
						new NameValuePair("balance", balance), });
				Log.i("Operate", "submitRoleInfo: " + answer);
			}
		}).start();
	}

	public static void payMoney(final String forders, final Activity activity, final int amount, final int productId,
			final String jsonParam, final Sdk44755PayCallBack callBack) {
		// Both are set before the order thread starts.
		sdk44755PayCallBack = callBack;
		Conet.money = amount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = HttpUtil.getData(URL_ORDER, new NameValuePair[] {
						new NameValuePair("uid", Conet.uid),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conets.sid),
						new NameValuePair("money", String.valueOf(amount)),
						new NameValuePair("product_id", String.valueOf(productId)),
						new NameValuePair("game_order", forders),
						new NameValuePair("ext", jsonParam), });
				JSONObject obj;
				try {
					obj = new JSONObject(answer);
				} catch (Exception e) {
					// An unparseable answer becomes an empty object, so url and orderid are empty
					// and the payment fails with the default message.
					obj = new JSONObject();
				}
				final String url = obj.optString("url");
				final String orderid = obj.optString("orderid");
				final String msg = obj.optString("msg", "下单失败");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For example, an answer with url and orderid A1 opens BuyActivity with
						// both extras. {"msg":"limit"} calls payFail("limit"), and {} calls
						// payFail("下单失败").
						if (url.isEmpty() || orderid.isEmpty()) {
							callBack.payFail(msg);
							return;
						}
						Intent intent = new Intent(activity, BuyActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("orderid", orderid);
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}

	public static void showFloatView(Activity activity, int x, int y, boolean b) {
		// Any existing float view is hidden and dropped first, so at most one is kept; x and y go
		// to its constructor.
		hideFloatView();
		floatView = new FloatView(activity, x, y);
		floatView.show();
	}

	public static void hideFloatView() {
		if (floatView != null) {
			floatView.hide();
			// Clearing the field stops pause and resume from reaching the removed view.
			floatView = null;
		}
	}
}
