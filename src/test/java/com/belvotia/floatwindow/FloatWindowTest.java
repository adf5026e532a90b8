/*
 * Robolectric tests of the in-game float ball and the screens its menu opens, each run after a
 * full start and login from AppTest. Helpers open a screen by tapping the ball and a menu entry,
 * then turn the started intent into a live activity. Phone binding is driven through
 * StandInServer, whose codes map holds the last code sent to each number. Two tests call
 * HttpUtil's password and phone validators directly with tables of inputs and expected messages.
 */
package com.belvotia.floatwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.db.UserAccountDao;
import com.belvotia.floatwindow.activity.*;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.webview.jshook.JSHook;
import com.obtario.hzdlm.AppTest;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

public class FloatWindowTest extends AppTest {

	/**
	 * Depth-first search for the first TextView whose text equals text, used for menu entries that
	 * are found by label rather than id; returns null if none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Peeking leaves the intent queued while waitFor polls; only once the next intent targets type
	 * is it taken and used to build that activity, and waitFor fails if another intent stays
	 * first.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
		});
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * The menu dialog must close once an entry is clicked; the result is the activity that entry
	 * started from the game.
	 */
	private <T extends Activity> T menu(String entry, Class<T> type) {
		tap(game.get(), "float_window_ball");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(find(d.getWindow().getDecorView(), entry).performClick());
		assertFalse(d.isShowing());
		return next(game.get(), type);
	}

	private AccountCenterActivity center(String name) {
		loggedIn(name);
		return menu("账号", AccountCenterActivity.class);
	}

	private static Activity phoneScreen(AccountCenterActivity c) {
		tap(c, "float_window_account_bond_phone_textview");
		return next(c, AccountCenterActivityphone.class);
	}

	/**
	 * Makes an eleven-digit number that varies with the clock: a remainder of 12345678 gives
	 * 13822345678.
	 */
	private static String phone() {
		return "138" + (10000000 + System.nanoTime() % 90000000);
	}

	/**
	 * 13822345678 becomes 138****5678: the first three and last four digits stay.
	 */
	private static String masked(String p) {
		return p.substring(0, 3) + "****" + p.substring(7);
	}

	/**
	 * Returns once StandInServer has recorded a code for phone, so bindWithCode can read it.
	 */
	private static void getCode(Activity p, String phone) {
		type(p, "float_window_account_edittext_phone_number", phone);
		tap(p, "float_window_account_button_get_identify_code");
		waitFor(() -> StandInServer.codes.containsKey(phone));
	}

	private static void bindWithCode(Activity p, String phone) {
		type(p, "float_window_account_edittext_msg_identify_code", StandInServer.codes.get(phone));
		tap(p, "float_window_account_bond_phone_btn_sure");
		waitForToast("绑定成功");
		assertTrue(p.isFinishing());
	}

	/**
	 * ShadowMediaPlayer needs media info for any source it is asked to play, such as the
	 * screenshot shutter sound; this provider gives an empty one for every source.
	 */
	@org.junit.Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void ballShowsAfterLoginItsMenuStartsEachScreenAndHideRemovesIt() {
		MainActivity main = loggedIn(newName());
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view(main, "float_window_ball").getLayoutParams();
		assertEquals(50, at.leftMargin);
		assertEquals(500, at.topMargin);
		menu("账号", AccountCenterActivity.class);
		menu("客服", ServiceActivity.class);
		menu("平台币", PlatformCoinActivity.class);
		menu("更多游戏", MoreGamesActivity.class);
		menu("截图", ScreenShotActivity.class);
		WebActivity side = menu("侧边栏", WebActivity.class);
		// Pausing the game removes the ball and resuming puts it back; hideFloatBall, reached
		// through the side bar's JavaScript interface named android, removes it.
		game.pause();
		assertNull(view(main, "float_window_ball"));
		game.resume();
		assertNotNull(view(main, "float_window_ball"));
		((JSHook) shadowOf((WebView) view(side, "float_window_webview_sidebar")).getJavascriptInterface("android")).hideFloatBall();
		assertNull(view(main, "float_window_ball"));
	}

	@Test
	public void accountCenterOpensItsScreensAndSwitchesAccount() {
		String name = newName();
		AccountCenterActivity c = center(name);
		assertEquals("账号中心", text(c, "float_window_title_text_msg"));
		assertEquals(name, text(c, "float_window_username"));
		tap(c, "float_window_account_modify_pwd_textview");
		next(c, AccountCenterActivitypwd.class);
		phoneScreen(c);
		// Switching account closes the center, marks the game for a new login and clears its uid.
		tap(c, "float_window_account_qiehuan");
		assertTrue(c.isFinishing());
		assertTrue(game.get().getReLogin());
		assertEquals("", game.get().getUid());
	}

	@Test
	public void changePasswordStoresTheNewOneAndShowsThePlatformsRefusal() {
		String name = newName();
		AccountCenterActivity c = center(name);
		tap(c, "float_window_account_modify_pwd_textview");
		Activity p = next(c, AccountCenterActivitypwd.class);
		// An empty old password and then a wrong one are refused with the screen still open;
		// secret1, the password logIn used, succeeds.
		tap(p, "float_window_account_modify_pwd_btn_sure");
		waitForToast("旧密码不能为空");
		type(p, "float_window_account_textview_account_pwd", "wrong1");
		type(p, "float_window_account_edittext_new_pwd", "newpass1");
		type(p, "float_window_account_edittext_new_pwd2", "newpass1");
		tap(p, "float_window_account_modify_pwd_btn_sure");
		waitForToast("旧密码错误");
		assertFalse(p.isFinishing());
		type(p, "float_window_account_textview_account_pwd", "secret1");
		tap(p, "float_window_account_modify_pwd_btn_sure");
		waitForToast("修改密码成功");
		assertTrue(p.isFinishing());
		// The new password must reach all three stores: the in-memory user, the saved-account list
		// and the userInfor.xml preferences.
		assertEquals("newpass1", Conet.user.getPassword());
		assertTrue(UserAccountDao.queryAll(p).stream().anyMatch(a -> a.getUserName().equals(name) && a.getPassword().equals("newpass1")));
		assertEquals("newpass1", p.getSharedPreferences("userInfor.xml", 0).getString("passWord", null));
	}

	@Test
	public void bindPhoneWithTheSmsCodeOnTheUnboundScreen() {
		Activity p = phoneScreen(center(newName()));
		// An unbound account sees the code row and no cancel button.
		assertEquals(View.VISIBLE, view(p, "float_window_account_layout_msg_identifycode").getVisibility());
		assertEquals(View.GONE, view(p, "float_window_account_bond_phone_btn_cancel").getVisibility());
		type(p, "float_window_account_edittext_phone_number", "1380013800");
		tap(p, "float_window_account_button_get_identify_code");
		waitForToast("请输入正确的手机号");
		String phone = phone();
		type(p, "float_window_account_edittext_phone_number", phone);
		tap(p, "float_window_account_bond_phone_btn_sure");
		waitForToast("验证码不能为空");
		getCode(p, phone);
		waitFor(() -> text(p, "float_window_account_button_get_identify_code").equals("59s"));
		// A wrong code keeps the screen open; the real one binds and sets Conet.phone.
		type(p, "float_window_account_edittext_msg_identify_code", "x");
		tap(p, "float_window_account_bond_phone_btn_sure");
		waitForToast("验证码错误");
		assertFalse(p.isFinishing());
		bindWithCode(p, phone);
		assertEquals(phone, Conet.phone);
	}

	@Test
	public void changeBoundPhoneHandsTheNewNumberBackMasked() {
		// The new number differs from the old one only in its prefix, 139 instead of 138.
		String old = phone(), neu = "139" + old.substring(3);
		AccountCenterActivity c = center(newName());
		Activity p = phoneScreen(c);
		getCode(p, old);
		bindWithCode(p, old);
		p = phoneScreen(c);
		assertEquals(masked(old), text(p, "float_window_account_edittext_phone_number"));
		// Once bound, the screen shows the masked number with the code row and confirm button
		// hidden; cancel opens the change screen for a result, passing the masked number as
		// qianming.
		assertEquals(View.GONE, view(p, "float_window_account_layout_msg_identifycode").getVisibility());
		assertEquals(View.GONE, view(p, "float_window_account_bond_phone_btn_sure").getVisibility());
		tap(p, "float_window_account_bond_phone_btn_cancel");
		ShadowActivity.IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(masked(old), asked.intent.getStringExtra("qianming"));
		// Robolectric does not start the requested activity, so the test builds it from the
		// captured intent.
		Activity ch = Robolectric.buildActivity(AccountCenterChangephone.class, asked.intent).setup().get();
		assertEquals(masked(old), text(ch, "float_window_account_edittext_phone_number"));
		String used = StandInServer.codes.get(old);
		tap(ch, "float_window_account_button_get_identify_code1");
		// A fresh code for the old number must arrive before it is used; the change needs the new
		// number plus the old number's code.
		waitFor(() -> !used.equals(StandInServer.codes.get(old)));
		type(ch, "float_window_account_edittext_phone_number1", neu);
		type(ch, "float_window_account_edittext_msg_identify_code1", StandInServer.codes.get(old));
		tap(ch, "float_window_account_bond_phone_btn_sure1");
		waitFor(ch::isFinishing);
		// The change screen's result is fed back by hand; the bound screen then shows the masked
		// new number.
		shadowOf(p).receiveResult(asked.intent, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		assertEquals(masked(neu), text(p, "float_window_account_edittext_phone_number"));
		assertEquals(neu, Conet.phone);
	}

	@Test
	public void realNameIsSubmittedThenShown() {
		AccountCenterActivity c = center(newName());
		tap(c, "float_window_account_quit_username_textview");
		Activity r = next(c, RealName.class);
		// A one-letter name is refused, while a real name plus an 18-character ID number succeed;
		// reopening the entry then opens RealNameSure showing both.
		type(r, "realname_name", "x");
		tap(r, "realname_submit");
		waitForToast("请输入正确的姓名");
		assertFalse(r.isFinishing());
		type(r, "realname_name", "张三");
		type(r, "realname_idcard", "11010519491231002X");
		tap(r, "realname_submit");
		waitForToast("实名认证成功");
		assertTrue(r.isFinishing());
		tap(c, "float_window_account_quit_username_textview");
		Activity s = next(c, RealNameSure.class);
		assertEquals("张三", text(s, "realname_sure_name"));
		assertEquals("11010519491231002X", text(s, "realname_sure_idcard"));
	}

	@Test
	public void webScreensLoadTheirPagesAndKeepLinksInside() {
		loggedIn(newName());
		// Each row holds the menu label, the screen class, the WebView id name and the URL that
		// screen must load.
		Object[][] screens = { { "客服", ServiceActivity.class, "webview2", "http://m.gameplatform.example/kefu/info?gid=" + Conet.gid },
				{ "平台币", PlatformCoinActivity.class, "kefu_", "https://api.gameplatform.example/announcement/info" } };
		for (Object[] s : screens) {
			WebView w = (WebView) view(menu((String) s[0], (Class<Activity>) s[1]), (String) s[2]);
			assertEquals(s[3], shadowOf(w).getLastLoadedUrl());
			// The client returns true for the link and loads it itself, keeping navigation inside
			// the screen.
			assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://m.gameplatform.example/q"));
			assertEquals("http://m.gameplatform.example/q", shadowOf(w).getLastLoadedUrl());
		}
		Activity more = menu("更多游戏", MoreGamesActivity.class);
		ShadowWebView w = shadowOf((WebView) view(more, "float_window_webview_moregames"));
		assertEquals("http://m.gameplatform.example", w.getLastLoadedUrl());
		// With two history entries, back goes back one page instead of closing the screen.
		w.pushEntryToHistory("http://m.gameplatform.example");
		w.pushEntryToHistory("http://m.gameplatform.example/game/2");
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, w.getGoBackInvocations());
		assertFalse(more.isFinishing());
	}

	@Test
	public void screenshotShowsTheGamePlaysTheShutterAndShares() {
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		MainActivity main = loggedIn(newName());
		Activity s = menu("截图", ScreenShotActivity.class);
		Bitmap shot = ((BitmapDrawable) ((ImageView) view(s, "float_window_screenshot_image")).getDrawable()).getBitmap();
		// The shot matches the game window's size, the shutter sound is the raw resource named
		// float_window_screenshot_layout_share and is already playing, and sharing shows the
		// not-installed toast.
		assertEquals(main.getWindow().getDecorView().getWidth(), shot.getWidth());
		assertEquals(main.getWindow().getDecorView().getHeight(), shot.getHeight());
		assertEquals(s.getResources().getIdentifier("float_window_screenshot_layout_share", "raw", s.getPackageName()), player[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		tap(s, "float_window_screenshot_layout_share");
		assertTrue(ShadowToast.showedToast("用户未安装微信"));
	}

	@Test
	public void passwordRules() {
		// Columns are the expected message, old, new and repeated new password; the call passes
		// user name, new, old, repeated. Five and twenty-one characters are refused, while abc_12,
		// six characters with an inner underscore, is valid; a leading underscore and a space are
		// not.
		String[][] cases = { { "旧密码不能为空", "", "abcdef", "abcdef" }, { "新密码不能为空", "old123", "", "" },
				{ "新密码不能与旧密码一致", "old123", "old123", "old123" }, { "用户名与密码不能一致", "old123", "alice1", "alice1" },
				{ "2次输入新密码不一致", "old123", "abcdef", "abcdeg" }, { "密码不能以“_”开头", "old123", "_abcdef", "_abcdef" },
				{ "密码长度必须大于6位,小于20位", "old123", "abc12", "abc12" },
				{ "密码长度必须大于6位,小于20位", "old123", "abcdefghij0123456789x", "abcdefghij0123456789x" },
				{ "非法字符", "old123", "abc de", "abc de" }, { HttpUtil.STRINGVALID, "old123", "abc_12", "abc_12" } };
		for (String[] c : cases) {
			assertEquals(c[0], HttpUtil.judgePassInvalid("alice1", c[2], c[1], c[3]));
		}
	}

	@Test
	public void phoneNumberRules() {
		// Ten and twelve digits, a number starting with 12 and one containing a letter are each
		// refused; an eleven-digit number starting with 188 passes.
		assertEquals("手机号码不能为空", HttpUtil.judgePhoneNumberInvalid(""));
		for (String bad : new String[] { "1380013800", "138001380000", "12800138000", "1380013800a" }) {
			assertEquals("请输入正确的手机号", HttpUtil.judgePhoneNumberInvalid(bad));
		}
		assertEquals(HttpUtil.STRINGVALID, HttpUtil.judgePhoneNumberInvalid("18800138000"));
	}
}
