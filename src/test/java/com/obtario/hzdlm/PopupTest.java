/*
 * Tests the popups shown after login in dialogs that hold an ad_window_webview. login() reuses or
 * rebuilds the game activity, finishes SDK init if needed, sets Conet.isDebug and logs in. popup()
 * waits until the newest showing popup has loaded a page containing a given path. stages() asks
 * the server whether it counted stage n for Conet.uid. The tests cover the red packet and its
 * delayed close button, the wxShare JS bridge (close, share, save picture, orientation), and
 * ordering across logins, where pausing holds popups back and passed or ignored stages are not
 * shown again.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.belvotia.http.HttpTool;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.webview.jshook.MyJSHook;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class PopupTest extends AppTest {

	/** startGame (later: a new game activity), popup times made 1 s, 2 s, ... by the manager's debug rule, login. */
	private MainActivity login(String name) {
		// The first call uses startGame; later calls build a fresh MainActivity and store it in
		// game, so each later login behaves like a new launch.
		MainActivity main = game == null ? startGame() : (game = Robolectric.buildActivity(MainActivity.class).setup()).get();
		// Init runs only when the activity has not finished it yet.
		if (!main.getIsInitSuccess()) {
			main.startSDKFlow();
			waitFor(main::getIsInitSuccess);
		}
		Conet.isDebug = true;
		return logIn(main, name);
	}

	/** Lets the main looper and the app's threads run for about rounds * 0.3 s. */
	private static void idle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			settle();
		}
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null unless the latest dialog is showing and contains the popup WebView, so other
		// dialogs such as the share chooser do not count.
		return d != null && d.isShowing() && view(d, "ad_window_webview") != null ? d : null;
	}

	private static String url(Dialog d) {
		return shadowOf((WebView) view(d, "ad_window_webview")).getLastLoadedUrl();
	}

	private static Dialog popup(String page) {
		waitFor(() -> shown() != null && url(shown()).contains(page));
		return shown();
	}

	private static MyJSHook hook(Dialog d) {
		return (MyJSHook) shadowOf((WebView) view(d, "ad_window_webview")).getJavascriptInterface("wxShare");
	}

	/** The stages the stand-in server counted for the logged-in uid. */
	private static boolean stages(int n) {
		return HttpTool.post("http://api.popup-host.example/sdk_popup/checkUserByStage", Map.of("uid", Conet.uid))
				.contains("\"rid\":" + n + "}");
	}

	@Test
	public void aRedPacketShowsAfterLoginIsReportedAndClosingStartsTheNextWait() {
		login(newName());
		Dialog red = popup("sdk_popup/red_popup");
		waitFor(() -> stages(1));
		// The close button starts disabled. Six idle rounds (about 1.8 s) keep the same dialog up,
		// and only an 11 s advance of the main looper enables the button.
		assertFalse(view(red, "ad_window_close").isEnabled());
		idle(6);
		assertEquals(red, shown());
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
		assertTrue(view(red, "ad_window_close").isEnabled());
		tap(red, "ad_window_close");
		assertFalse(red.isShowing());
		// Closing the red packet brings up the invite page for this game id, and the server then
		// counts stage two.
		popup("sdk_popup/invi?game_id=" + Conet.gid);
		waitFor(() -> stages(2));
	}

	@Test
	public void thePopupPageClosesSharesSavesAPictureAndTellsTheOrientation() {
		MainActivity main = login(newName());
		Dialog red = popup("red_popup");
		hook(red).closeWindow();
		assertFalse(red.isShowing());
		Dialog invite = popup("invi?");
		MyJSHook js = hook(invite);

		Conets.url = StandInServer.base + "/download/game.apk";
		js.showShareWindow();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Entry 1 of the share chooser; clicking it downloads Conets.url, and the popup page
		// receives the JSON result through its url.
		assertEquals("朋友圈", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		waitFor(() -> url(invite).contains("{\"apkName\":\"game.apk\",\"status\":\"success\"}"));

		// The static flag is set only around to_Share and cleared right after, so later code in
		// the same JVM sees the default.
		Conet.isInstalledGameBox = true;
		js.to_Share("http://m.popup-host.example/x", "t", "c", "", "0");
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		waitFor(() -> !sent.isEmpty() && "to_Share".equals(sent.get(sent.size() - 1).getStringExtra("shareMethodName")));
		Conet.isInstalledGameBox = false;
		assertEquals("com.zhuanqianyouxi.qt", sent.get(sent.size() - 1).getPackage());

		js.savep(StandInServer.base + "/quit/icon.png");
		waitForToast("保存成功！");

		// Returns 2 in the default portrait configuration and 1 once the +land qualifier is
		// applied.
		assertEquals(2, js.isHorizontalScreen());
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(1, js.isHorizontalScreen());
	}

	@Test
	public void thePopupsKeepTheirOrderSkipPassedStagesAndIgnoredTypesAndWaitForResume() {
		String name = newName();
		login(name);
		// While the activity is paused, seven idle rounds (about 2.1 s) show no popup; it appears
		// only after resume.
		game.pause();
		idle(7);
		assertNull(shown());
		game.resume();
		hook(popup("red_popup")).closeWindow();
		popup("invi?");
		waitFor(() -> stages(2));

		// A second login with the same name starts at the third stage, which shows the invite page
		// again.
		login(name);
		Dialog third = popup("invi?");
		waitFor(() -> stages(3));
		// After ignore and close nothing follows, and a third login shows no popup at all.
		view(third, "ad_window_ignore").performClick();
		hook(third).closeWindow();
		idle(6);
		assertNull(shown());

		login(name);
		idle(7);
		assertNull(shown());
	}
}
