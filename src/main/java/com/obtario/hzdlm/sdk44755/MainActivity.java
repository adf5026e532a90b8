/*
 * Hosts the Unity player and runs the game SDK start-up in a fixed order: startSDKFlow does
 * privacy acceptance first, then the storage permission request, then initSDK. Flags in the
 * "PlayerPrefs" preferences record which of those steps are done. Once the splash end has been
 * signalled, onResume re-enters the flow until init has succeeded, and it closes the activity when
 * PrivacyRefuse is set. The callbacks registered in initSDK fill the session fields and the
 * reLogin flag, which the getters expose for polling. login, doPay and the ad methods forward to
 * Operate and the ad manager.
 */
package com.obtario.hzdlm.sdk44755;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvotia.activity.MsaIdHelper;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.interfaces.OnSwitchGameServerListener;
import com.belvotia.util.Conet;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.Operate;
import com.belvotia.util.Operatees;
import com.belvotia.util.Sdk44755FloatViewListener;
import com.belvotia.util.Sdk44755InitListener;
import com.belvotia.util.Sdk44755PayCallBack;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.union.tools.ToolsActivity;
import com.qq.e.union.tools.view.MockFloatWindowManager;
import com.obtario.hzdlm.PrivacyActivity;
import com.obtario.hzdlm.UnityPlayerActivity;
import com.obtario.hzdlm.gdt.GDTManager;

import org.apache.commons.httpclient.NameValuePair;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Written only by onInitResult; login does nothing and onResume keeps restarting the flow
	 * while this is false.
	 */
	public boolean isInitSuccess = false;
	/**
	 * The session fields stay null until the first onLoginSuccess, and the account-change button
	 * clears them to empty strings.
	 */
	public String ssionid;
	public String username;
	public String uid;

	/**
	 * Holds the ad state flags that the getters further down read directly.
	 */
	private GDTManager gdtManager = new GDTManager();
	/**
	 * Set by setUnitySplashScreenEnd or startSDKFlow; until it is true, onResume never starts the
	 * SDK flow.
	 */
	private boolean unitySplashScreenEnd;
	private boolean clickBtnBack;
	/**
	 * Set true by the float view's account-change button and cleared by login, so a poller can
	 * tell a logout happened.
	 */
	private boolean reLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Operate.setDebug(false);//日志输出

		Log.i("MainActivity", "MainActivity onCreate");

		//重置拒绝隐私协议标记（如果隐私协议被拒绝，游戏直接退出）
		SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).edit();
		// Without this reset, a refusal stored during an earlier run would make onResume finish
		// this fresh launch.
		editor.putBoolean("PrivacyRefuse", false);
		editor.apply();

	}

	/**
	 * Used as the request code for the storage permission request; onRequestPermissionsResult does
	 * not check it.
	 */
	static final public int REQUEST_READ_PHONE_STATE = 1;
	static final public int WRITE_EXTERNAL_STORAGE = 2;
	/**
	 * Fetches the identity status for uid synchronously and parses it into InnerRoleInfo. It
	 * returns false when parsing gives null or no result, and true only when authenticate is 1
	 * (authenticate 0 gives false).
	 */
	public boolean isIdentitySuccess() {
		boolean flag = true;
		NameValuePair [] msg =	{
				new NameValuePair("user_id",uid),};
		String url = Conet.IsIdentityAuthenticationt;
		String data = HttpUtil.getData(url, msg);
		Log.i("isIdentitySuccess",data + "实名认证查询成功");
		InnerRoleInfo role = JsonUtils.object(data, InnerRoleInfo.class);
		if (role == null || role.result == null){
			return false;
		}
		Log.i("isIdentitySuccess",role.result.authenticate + "");
		if (role.result.authenticate != 1){
			flag = false;
		}
		return flag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
									int[] grantResults) {
		// Only logs a denial of the first permission and neither retries nor initialises. Init
		// later resumes through onResume, because permissionApply has already stored
		// PermissionApplied.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Log.i("MainActivity","权限申请失败");
		}
	}
	//登录与支付回调

	public void initSDK(){
		Operate.setDebug(false);


		// The device-id helper and the ad SDK are set up before Operate.init.
		MsaIdHelper.getInstance().init(this);
		Log.i("MainActivity", "initSDK");
		gdtManager.initGDTSDK(this);
		// Registers this activity's class name plus the init/login listener and the server-switch
		// listener; the init outcome arrives in onInitResult.
		Operate.init(this,"com.obtario.hzdlm.sdk44755.MainActivity", new Sdk44755InitListener() {


			@Override
			public void onLoginSuccess(String sessionid, String uid, String userName){
				// All three values are stored even when empty. The toast and dologin only run when
				// sessionid is non-empty.
				ssionid = sessionid;
				MainActivity.this.uid =uid;
				MainActivity.this.username =userName;
				if (!TextUtils.isEmpty(sessionid)){
					Log.i("MainActivity","uid:"+uid+"sessionid:"+sessionid+"username:"+userName);
					Toast.makeText(getApplication(), "登录成功", Toast.LENGTH_SHORT).show();
					Operatees.dologin(MainActivity.this,uid,userName);

				}
				// The float view and its account-change listener are added only when uid is
				// non-empty.
				if (!TextUtils.isEmpty(uid)) {
					Operate.showFloatView(MainActivity.this, 50, 500, false);
					Operate.floatViewListener=new Sdk44755FloatViewListener() {
						@Override
						public void onChangeAccountButtonClicked() {
							System.out.println("ChangeAccount");
							ssionid="";
							MainActivity.this.uid="";
							MainActivity.this.username="";
							reLogin=true;
						}
					};
				}
			}

			@Override
			public boolean onInitResult(boolean status) {
				// Stores the status and returns it unchanged.
				isInitSuccess = status;
				if (isInitSuccess) {
					Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
				}
				return status;
			}

		},onSwitchGameServerListener);

	}

	//点击登录
	public void login(){
		// Calls made before init has succeeded are dropped silently.
		if(isInitSuccess){
			reLogin=false;
			// Operate.login is posted to the UI thread so callers on other threads can use this
			// method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Operate.login(MainActivity.this);
				}
			});
		}
	}
	public void doPay(String forders     ,int amount,int productId,String jsonParam){
		// Results only show a toast; no field of this activity changes on success or failure.
		Operate.payMoney(forders, this, amount, productId, jsonParam, new Sdk44755PayCallBack() {
			@Override
			public void paySuccess(String orderId, int status) {
				Toast.makeText(MainActivity.this.getApplication(), "支付成功", Toast.LENGTH_LONG).show();
			}

			@Override
			public void payFail(String message) {
				Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	public boolean getIsInitSuccess()
	{
		return  isInitSuccess;
	}

	public String getUid(){
		return  uid;
	}
	public boolean getReLogin(){
		return  reLogin;
	}
	public String getUserName(){return  username;}

	public String getSsionid(){return  ssionid;}

	/**
	 * A server switch only shows a toast; no session state is touched.
	 */
	private OnSwitchGameServerListener onSwitchGameServerListener=new OnSwitchGameServerListener() {
		@Override
		public void switchGameServerListener() {
			//处理换区逻辑
			Toast.makeText(MainActivity.this, "切换区服", Toast.LENGTH_SHORT).show();
		}

	};

	public void openAds(String code){
		gdtManager.openAds(this,code);
	}
	public void printStr(){
		System.out.println(MainActivity.this.username+" "+"printStr");
	}
	//Unity回调
	@Override
	public void onPause() {
		super.onPause();
		Operate.pause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Operate.resume(this);
		Log.i("MainActivity", "onResume");


		SharedPreferences prefs = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
		boolean res = prefs.getBoolean("PrivacyRefuse",false);
		if (res){
			this.finish();
			return;
		}

		// Example: after the permission dialog closes, privacy is accepted and PermissionApplied
		// is true but init is still false, so startSDKFlow reaches initSDK.
		if (unitySplashScreenEnd && (!getPrivacyAccept() || !getPermissionApply() || !isInitSuccess)){
			startSDKFlow();
		}
	}

	//通知UnityPlayer闪屏完毕
	public void setUnitySplashScreenEnd(){
		unitySplashScreenEnd = true;
	}

	//Unity回调
	public void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel, String balance)
	{
		// Passes the role fields to Operate unchanged.
		Operate.submitRoleInfo(serverId,serverName,roleId,roleName,roleLevel,vipLevel,balance);
	}

	////////////广點通回調////////////////////////////////
	public boolean getAdLoaded(){return gdtManager.adLoaded;}
	/**
	 * These getters read the ad manager's flags directly, so the values are live at each poll.
	 */
	public boolean getVideoCached(){return gdtManager.videoCached;}
	public boolean getIsClosed(){return gdtManager.isClosed;}
	public boolean getCanReceive(){return gdtManager.canReceive;}
	public boolean getShowing(){return gdtManager.showing;}
	public boolean getExposing(){return gdtManager.exposing;}
	public boolean getVideoCompleted(){return gdtManager.videoCompleted;}
	public boolean getIsError(){return gdtManager.isError;}

	public void setVideoCompleted(){gdtManager.setVideoCompleted();}
	public void setCanReceive(){gdtManager.setCanReceive();}
	public void setClickBtnBack(){clickBtnBack = false;}
	public void setIsClosed(){gdtManager.setIsClosed();}
	public String getCode(){return gdtManager.code;}



	public void openAdsTools(){
		// Initialises the ad SDK with the given id string and shows the ad tools' floating window.
		GDTAdSdk.init(getApplicationContext(), "YOUR_GDT_APP_ID");
		MockFloatWindowManager.getInstance().show(getApplicationContext());
	}
	public void openAdsTools1(){
		startActivity(new Intent(this, ToolsActivity.class));
	}
	public void openPrivacyActivity(){
		Intent intent = new Intent(this, PrivacyActivity.class);
		// No-animation flag so the privacy screen appears without a transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	public boolean getPrivacyAccept(){
		SharedPreferences prefs = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
		// Defaults to false, so a first install always starts at the privacy screen.
		return prefs.getBoolean("PrivacyAccepted",false);
	}

	public boolean getPermissionApply(){
		SharedPreferences prefs = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("PermissionApplied",false);
	}

	public void permissionApply(){
		try {
			// Requests both storage permissions if either one is missing; when both are already
			// granted, it initialises straight away.
			if (ContextCompat.checkSelfPermission(
					this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_READ_PHONE_STATE);
			} else
			{
				initSDK();
			}
		} catch (Exception e) {
			Log.i("MainActivity", "异常  继续申请");
			// If the check throws, the same two permissions are requested again, listed in reverse
			// order.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.REQUEST_READ_PHONE_STATE);
		}
		// Stored whether or not the request was granted, so the next startSDKFlow goes to initSDK
		// instead of asking again.
		SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("PermissionApplied", true);
		editor.apply();
	}

	public void startSDKFlow(){
		// Marking the splash end here lets onResume carry the flow on after the privacy screen or
		// permission dialog returns.
		unitySplashScreenEnd = true;
		//SDK相关流程统一在此完成，第一项是隐私协议，若未完成，进入隐私协议界面
		if (!getPrivacyAccept()) {
			Log.i("MainActivity","openPrivacyActivity");
			openPrivacyActivity();
		}else if (!getPermissionApply()){
			Log.i("MainActivity","permissionApply");
			// Reached only after privacy has been accepted.
			permissionApply();
		} else {
			Log.i("MainActivity", "startSDKFlow initSDK");
			initSDK();
		}
	}

	/**
	 * Shape of the JSON parsed by isIdentitySuccess; result stays null when the response has no
	 * such object.
	 */
	static class InnerRoleInfo {
		int code;
		String msg;
		InnerIdentity result;
	}

	static class InnerIdentity {
		/**
		 * Compared against 1 as the passed value.
		 */
		int authenticate;
		int mobile;
	}
}
