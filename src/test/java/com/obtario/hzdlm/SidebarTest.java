/*
 * Tests the sidebar WebActivity and the JS bridges on its float_window_webview_sidebar. sidebar()
 * opens it through the float ball menu, hook() returns the "android" JSHook and builds a bare
 * WebActivity when none is open, and page() reads the last loaded url, where native results arrive
 * as javascript:onAndroidCallJs calls. The tests cover the center page, switching accounts,
 * package queries, APK download and install through the FileProvider, rejection of names that
 * leave the download folder, and saved accounts kept in step by broadcast with other games and
 * com.zhuanqianyouxi.qt. WXEntryActivity answers, including a login by WeChat code, are covered
 * too.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.Conet;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.jshook.JSHook;
import com.belvotia.webview.jshook.Login;
import com.obtario.hzdlm.sdk44755.MainActivity;
import com.obtario.hzdlm.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;

import standin.StandInServer;

public class SidebarTest extends AppTest {
	/**
	 * The activity under test, set by sidebar() or lazily by hook(); tests that skip the ball get
	 * one built without an intent.
	 */
	private WebActivity side;

	/** The player taps the ball, then 侧边栏. */
	private void sidebar(MainActivity main) {
		tap(main, "float_window_ball");
		ArrayList<View> entry = new ArrayList<>();
		// Finds the menu entry by its visible text in the latest dialog's view tree and clicks the
		// first match.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(entry, "侧边栏", View.FIND_VIEWS_WITH_TEXT);
		entry.get(0).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent so its extras reach the sidebar.
		side = Robolectric.buildActivity(WebActivity.class, started).setup().get();
	}

	private JSHook hook() {
		if (side == null) {
			side = Robolectric.buildActivity(WebActivity.class).setup().get();
		}
		return (JSHook) shadowOf(web()).getJavascriptInterface("android");
	}

	private WebView web() {
		return (WebView) view(side, "float_window_webview_sidebar");
	}

	private String page() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	private static String installed(String apk, String status) {
		// installed("game.apk", "fail") gives
		// javascript:onAndroidCallJs('cmd_install','{"apkName":"game.apk","installStatus":"fail"}'),
		// the exact url an install result loads.
		return "javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"" + apk + "\",\"installStatus\":\"" + status + "\"}')";
	}

	private static WXEntryActivity wechat(int type, int errCode, String code) {
		// Per the toasts checked below, wx_type 1 is a login and 2 a share; wx_errcode 0 succeeds,
		// while -2, -4 and -1 cancel, deny or fail.
		Intent answer = new Intent().putExtra("wx_type", type).putExtra("wx_errcode", errCode).putExtra("wx_code", code);
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}

	@Test
	public void theSidebarLoadsTheCenterPageWithItsBridges() {
		MainActivity main = loggedIn(newName());
		sidebar(main);
		// The center url carries the logged-in uid and gid 44755.
		assertEquals("http://m.gameplatform.example/user/center?uid=" + main.getUid() + "&gid=44755", page());
		assertTrue(shadowOf(web()).getJavascriptInterface("Login") instanceof Login);
		assertEquals(Conet.qid, hook().qid());
		assertTrue(hook().getServerIds().startsWith(main.getUid() + ",44755,"));
		hook().hideFloatBall();
		// hideFloatBall removes the ball view from the game's layout.
		assertNull(view(main, "float_window_ball"));
		hook().switchServer();
		waitForToast("切换区服");
		hook().hideSidebar();
		assertTrue(side.isFinishing());
	}

	@Test
	public void switchingAccountClearsTheLoginTellsTheGameAndCloses() {
		MainActivity main = loggedIn(newName());
		sidebar(main);
		hook().switchAccount();
		assertTrue(main.getReLogin());
		assertEquals("", main.getUid());
		// Switching clears the saved login in userInfor.xml, empties the uid and sets reLogin
		// before the sidebar finishes.
		assertTrue(main.getSharedPreferences("userInfor.xml", 0).getAll().isEmpty());
		assertTrue(side.isFinishing());
	}

	@Test
	public void thePageLearnsWhetherAPackageIsInstalledAndItsVersion() {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.other.game";
		game.versionName = "2.3";
		PackageInfo bare = new PackageInfo();
		bare.packageName = "com.other.bare";
		hook();
		shadowOf(side.getPackageManager()).installPackage(game);
		shadowOf(side.getPackageManager()).installPackage(bare);
		// hasPackage answers 1 when installed and 2 when absent; the version name is "0" when the
		// package is absent or has none.
		assertEquals(1, hook().hasPackage("com.other.game"));
		assertEquals("2.3", hook().getPackageVersionName("com.other.game"));
		assertEquals(1, hook().hasPackage("com.other.bare"));
		assertEquals("0", hook().getPackageVersionName("com.other.bare"));
		assertEquals(2, hook().hasPackage("com.absent"));
		assertEquals("0", hook().getPackageVersionName("com.absent"));
	}

	@Test
	public void aDownloadedApkGoesToTheInstallerAndThePageHearsTheOutcome() throws Exception {
		hook().jsCallAndroid("cmd_download", StandInServer.base + "/download/game.apk");
		waitFor(() -> page().contains("cmd_download"));
		assertEquals("javascript:onAndroidCallJs('cmd_download','{\"apkName\":\"game.apk\",\"status\":\"success\"}')", page());
		File apk = new File(FileHelper.getBaseFilePath(), "game.apk");
		// The file saved in the download folder holds the body the server sent for game.apk.
		assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("APK game.apk"));
		hook().jsCallAndroid("cmd_install", "game.apk");
		Intent installer = shadowOf(side).getNextStartedActivity();
		// The installer gets a content url from the app's file provider with read permission
		// granted, not a file path.
		assertEquals("content://com.obtario.hzdlm.fileprovider/downloads/game.apk", installer.getData().toString());
		assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		waitFor(() -> installed("game.apk", "fail").equals(page()));
		// an APK of an installed package (this app's own) installs with success
		Properties config = new Properties();
		// The properties give the path of this app's own resource APK, which is copied into the
		// download folder as own.apk.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), new File(FileHelper.getBaseFilePath(), "own.apk").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// With an absent package the APK is installed and the page hears success; with this app's
		// package it is launched instead, starting PrivacyActivity.
		hook().openOrDownApp("com.absent", "own.apk");
		waitFor(() -> installed("own.apk", "success").equals(page()));
		shadowOf(side).clearNextStartedActivities();
		hook().openOrDownApp("com.obtario.hzdlm", "own.apk");
		assertEquals(PrivacyActivity.class.getName(), shadowOf(side).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anApkNameLeavingTheDownloadFolderOrMissingIsAFailedInstall() throws Exception {
		hook();
		// Writes a file one level above the download folder, so the ../ name would reach a real
		// file.
		Files.write(new File(FileHelper.getBaseFilePath(), "../evil.apk").toPath(), new byte[1]);
		hook().jsCallAndroid("cmd_install", "../evil.apk");
		// The escaping name is refused, and the page hears a fail that carries only the base name
		// evil.apk.
		assertEquals(installed("evil.apk", "fail"), page());
		// A blank page first proves the next fail comes from openOrDownApp itself.
		web().loadUrl("about:blank");
		hook().openOrDownApp("com.absent", "../evil.apk");
		assertEquals(installed("evil.apk", "fail"), page());
		hook().jsCallAndroid("cmd_install", "missing.apk");
		assertEquals(installed("missing.apk", "fail"), page());
		assertNull(shadowOf(side).getNextStartedActivity());
	}

	@Test
	public void savedAccountsAreListedChangedAndSharedWithTheOtherGamesAndTheBox() {
		String name = newName(), other = newName();
		MainActivity main = loggedIn(name);
		sidebar(main);
		Login login = (Login) shadowOf(web()).getJavascriptInterface("Login");
		assertTrue(login.getUserList().contains("{\"userName\":\"" + name + "\",\"password\":\"secret1\",\"userId\":" + main.getUid() + "}"));
		// Registers com.other.game as a target for the account broadcasts.
		hook().jsCallAndroid("cmd_init_all_package_name", "[\"com.other.game\"]");
		login.saveOrUpdateUser(other, "pw1", 77);
		// A second save under the same name replaces the password, so only pw2 remains.
		login.saveOrUpdateUser(other, "pw2", 77);
		assertTrue(login.getUserList().contains("{\"userName\":\"" + other + "\",\"password\":\"pw2\",\"userId\":77}"));
		assertFalse(login.getUserList().contains("pw1"));
		login.deleteUserByName(other);
		assertFalse(login.getUserList().contains(other));
		StringBuilder sent = new StringBuilder();
		// Each save and delete broadcasts USER_ACCOUNT to com.other.game and then
		// com.zhuanqianyouxi.qt, so two saves repeat that pair twice before the delete pair.
		for (Intent i : shadowOf(side.getApplication()).getBroadcastIntents()) {
			if (other.equals(i.getStringExtra("userName"))) {
				sent.append(i.getAction()).append(' ').append(i.getStringExtra("type")).append(' ').append(i.getPackage()).append(';');
			}
		}
		String to = "com.zhuanqianyouxi.qt.USER_ACCOUNT ";
		assertEquals((to + "save com.other.game;" + to + "save com.zhuanqianyouxi.qt;").repeat(2)
				+ to + "delete com.other.game;" + to + "delete com.zhuanqianyouxi.qt;", sent.toString());
		// another game's change reaches this app's list
		Intent change = new Intent("com.zhuanqianyouxi.qt.USER_ACCOUNT").putExtra("from", "com.other.game").putExtra("userName", other);
		// new Intent(change) copies the base intent, so the save extras do not carry over into the
		// delete sent below.
		side.sendBroadcast(new Intent(change).putExtra("type", "save").putExtra("password", "pw3").putExtra("userId", 78));
		settle();
		assertTrue(login.getUserList().contains("{\"userName\":\"" + other + "\",\"password\":\"pw3\",\"userId\":78}"));
		side.sendBroadcast(new Intent(change).putExtra("type", "delete"));
		settle();
		assertFalse(login.getUserList().contains(other));
	}

	@Test
	public void aWeChatCodeLogsInAsAPasswordLoginDoes() {
		MainActivity main = startGame();
		// Without WeChat installed the call only shows a toast; the WXEntryActivity below then
		// delivers a login code as WeChat would.
		hook().vxloginAndroid("");
		waitForToast("用户未安装微信");
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(wechat(1, 0, newName()).isFinishing());
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		tap(ShadowDialog.getLatestDialog(), "declare_phone_quit");
		// Dismissing the new dialog completes a login whose name starts with wx_ and whose uid
		// matches Conet.uid.
		waitFor(() -> String.valueOf(main.getUserName()).startsWith("wx_"));
		assertEquals(Conet.uid, main.getUid());
	}

	@Test
	public void weChatCancelDenialAndShareAnswersEachCloseTheEntry() {
		// Every error answer finishes the entry activity and shows its own toast.
		assertTrue(wechat(1, -2, null).isFinishing());
		assertTrue(ShadowToast.showedToast("微信登录取消"));
		assertTrue(wechat(1, -4, null).isFinishing());
		assertTrue(ShadowToast.showedToast("微信登录拒绝"));
		assertTrue(wechat(1, -1, null).isFinishing());
		assertTrue(ShadowToast.showedToast("微信登录失败"));
		assertTrue(wechat(2, -4, null).isFinishing());
		assertTrue(ShadowToast.showedToast("分享拒绝"));
	}
}
