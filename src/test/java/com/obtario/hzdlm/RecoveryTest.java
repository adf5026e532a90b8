/*
 * Tests the recovery dialog opened from the login dialog's forget link. forget() opens it, phone()
 * gives new accounts a shared number, code() has StandInServer issue an SMS code and types it, and
 * refused() checks the toast one tap produces. The tests cover switching pager pages, closing back
 * to MainPagerActivityDialog, the back key calling Operate.onBack2GameLinstener, a password reset
 * followed by a login with the new password, the lookup of names by phone, and input checks.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.util.Operate;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RecoveryTest extends AppTest {

	private Dialog forget() {
		game.get().login();
		tap(ShadowDialog.getLatestDialog(), "ledi_login_forget");
		settle();
		return ShadowDialog.getLatestDialog();
	}

	private static String phone(String... names) {
		// 139 plus the last eight digits of nanoTime, zero-padded: 1234567890123 gives 67890123,
		// so the number is "13967890123", 11 digits.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		for (String name : names) {
			// Each named account gets password secret1 and this phone, so one number can map to
			// several accounts.
			StandInServer.create(name, "secret1").phone = phone;
		}
		return phone;
	}

	private static void code(Dialog d, String page, String phone) {
		// Dropping any old code first means the wait below sees only the newly issued one.
		StandInServer.codes.remove(phone);
		type(d, page + "_phone", phone);
		tap(d, page + "_code_btn");
		waitFor(() -> StandInServer.codes.containsKey(phone));
		type(d, page + "_code", StandInServer.codes.get(phone));
	}

	private static void refused(Dialog d, String button, String toast) {
		// Reset so the latest toast is the one this tap produced.
		ShadowToast.reset();
		tap(d, button);
		settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRecoveryDialogSwitchesPagesAndGoesBack() {
		startGame();
		Dialog d = forget();
		ViewPager pager = (ViewPager) view(d, "ledi_mainpager_viewPager_pwd");
		// ledi_c1_btn moves to page 1 and zhuce_btn_user back to page 0.
		tap(d, "ledi_c1_btn");
		assertEquals(1, pager.getCurrentItem());
		tap(d, "zhuce_btn_user");
		assertEquals(0, pager.getCurrentItem());
		tap(d, "ledi_c1_iv");
		assertFalse(d.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof MainPagerActivityDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		boolean[] back = {false};
		// The static listener is set only around the back key and cleared at once, so other tests
		// never call it.
		Operate.onBack2GameLinstener = () -> back[0] = true;
		Dialog d2 = forget();
		d2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Operate.onBack2GameLinstener = null;
		assertTrue(back[0]);
		assertFalse(d2.isShowing());
	}

	@Test
	public void thePasswordPageResetsThePassword() {
		String name = newName(), phone = phone(name);
		MainActivity main = startGame();
		Dialog d = forget();
		code(d, "ledi_pwd", phone);
		type(d, "ledi_pwd_new", "newpass1");
		tap(d, "ledi_pwd_sure");
		waitForToast("账号 " + name + " 的密码已重置");
		tap(d, "ledi_c1_iv");
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, "ledi_login_username", name);
		type(login, "ledi_login_password", "newpass1");
		tap(login, "ledi_login_btn");
		waitFor(() -> name.equals(main.getUserName()));
	}

	@Test
	public void theAccountPageShowsTheNames() {
		String a = newName(), b = newName(), phone = phone(a, b);
		startGame();
		Dialog d = forget();
		tap(d, "ledi_c1_btn");
		code(d, "ledi_ac", phone);
		tap(d, "ledi_ac_sure");
		waitFor(() -> text(d, "ledi_ac_names").contains(a));
		assertTrue(text(d, "ledi_ac_names").contains(b));
	}

	@Test
	public void emptyOrBadInputAndAWrongCodeAreRefused() {
		String name = newName(), phone = phone(name);
		startGame();
		Dialog d = forget();
		refused(d, "ledi_pwd_sure", "任意信息都不能为空！");
		refused(d, "ledi_pwd_code_btn", "请输入手机号！");
		type(d, "ledi_pwd_code", "123456");
		type(d, "ledi_pwd_new", "newpass1");
		type(d, "ledi_pwd_phone", "1234567");
		refused(d, "ledi_pwd_sure", "请输入正确的手机号！");
		code(d, "ledi_pwd", phone);
		// Adding 1 modulo 1000000 keeps six digits and always differs from the real code, e.g.
		// "999999" becomes "000000"; the stored password must stay secret1.
		type(d, "ledi_pwd_code", String.format("%06d", (Integer.parseInt(text(d, "ledi_pwd_code")) + 1) % 1000000));
		tap(d, "ledi_pwd_sure");
		waitForToast("验证码错误");
		assertEquals("secret1", StandInServer.account(name).password);

		// The account page checks its fields in order: any empty field, then a missing phone, then
		// a malformed one such as "23800138000".
		refused(d, "ledi_ac_sure", "任意信息都不能为空！");
		type(d, "ledi_ac_code", "123456");
		refused(d, "ledi_ac_sure", "请输入手机号！");
		type(d, "ledi_ac_phone", "23800138000");
		refused(d, "ledi_ac_sure", "请输入正确的手机号！");
	}
}
