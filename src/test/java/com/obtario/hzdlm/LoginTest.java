/*
 * Robolectric tests of the SDK's start flow and login as seen from the host game. They cover
 * server init with a retry on resume and the order of splash, privacy consent and permissions.
 * They also cover login with or without phone binding, the reports sent to the server, and the
 * checks the login and bind dialogs make. Helpers open the login dialog, reach the dialog shown
 * after a login, and deliver an SMS through a system broadcast.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.webkit.WebView;

import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.SPUtils;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import standin.StandInServer;

public class LoginTest extends AppTest {

	@Test
	public void initReportsFalseWhileTheServerFailsAndTrueOnTheNextResume() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Marks consent and permissions as already given so startSDKFlow goes straight to init.
		m.getSharedPreferences("PlayerPrefs", 0).edit().putBoolean("PrivacyAccepted", true).putBoolean("PermissionApplied", true).commit();
		Protocol https = Protocol.getProtocol("https");
		boolean[] asked = new boolean[1];
		// The commons-httpclient protocol registry is global. https is swapped for a socket
		// factory that records the attempt and refuses to connect, and the finally block restores
		// the old one for later calls.
		Protocol.registerProtocol("https", new Protocol("https", new DefaultProtocolSocketFactory() {
			public Socket createSocket(String h, int p, InetAddress a, int l, HttpConnectionParams s) throws ConnectException {
				asked[0] = true;
				throw new ConnectException();
			}
		}, 443));
		try {
			m.startSDKFlow();
			waitFor(() -> asked[0]);
			settle();
		} finally {
			Protocol.registerProtocol("https", https);
		}
		assertFalse(m.getIsInitSuccess());
		assertFalse(ShadowToast.showedToast("初始化成功"));
		// With the server back, the next resume retries init, shows the success toast and stores
		// the server info.
		c.pause().resume();
		waitFor(m::getIsInitSuccess);
		assertTrue(ShadowToast.showedToast("初始化成功"));
		assertTrue(((String) SPUtils.get(m, "key_init_server_info_json", "")).contains("wx_appid"));
	}

	@Test
	public void flowStepsRunInOrderOnceAndARefusalFinishesOnResume() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Before Unity's splash ends, neither login nor a resume starts anything.
		m.login();
		c.pause().resume();
		settle();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		m.setUnitySplashScreenEnd();
		c.pause().resume();
		assertEquals(PrivacyActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(m).getLastRequestedPermission());
		// The privacy screen answers while the game is paused; refusing makes the next resume
		// finish the game.
		c.pause();
		privacy(AlertDialog.BUTTON_NEGATIVE);
		c.resume();
		assertTrue(m.isFinishing());

		c = Robolectric.buildActivity(MainActivity.class).setup();
		m = c.get();
		m.startSDKFlow();
		assertFalse(m.isFinishing());
		c.pause();
		privacy(AlertDialog.BUTTON_POSITIVE);
		c.resume();
		// Accepting leads to one permission request on resume; init waits for the following
		// resume, and later resumes neither ask again nor show more toasts.
		PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
		assertNotNull(asked);
		assertFalse(m.getIsInitSuccess());
		c.pause().resume();
		waitFor(m::getIsInitSuccess);
		assertSame(asked, shadowOf(m).getLastRequestedPermission());
		int toasts = ShadowToast.shownToastCount();
		c.pause().resume();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	private static void privacy(int button) {
		Robolectric.buildActivity(PrivacyActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	@Test
	public void loginSkipsOrBindsThePhoneAndOnceBoundCompletesAtOnce() {
		String a = newName(), b = newName(), phone = "13911112222";
		MainActivity main = loggedIn(a);
		// Skipping the phone step still completes login with the server's uid, a session id
		// starting with s-, the toast and the float ball.
		assertEquals(StandInServer.account(a).uid, main.getUid());
		assertTrue(main.getSsionid().startsWith("s-"));
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertNotNull(view(main, "float_window_ball"));

		tap(declare(main, b), "declare_phone_sure");
		Dialog bind = ShadowDialog.getLatestDialog();
		type(bind, "phone_name_edit", phone);
		tap(bind, "bind_phone_yanzheng");
		waitFor(() -> StandInServer.codes.containsKey(phone));
		String code = StandInServer.codes.get(phone);
		// The bind dialog reads the code out of an incoming SMS and fills its code field.
		sms("【平台】验证码" + code + "，5分钟内有效");
		assertEquals(code, text(bind, "phone_name_edit_pass"));
		tap(bind, "bind_phone_sure");
		waitFor(() -> b.equals(main.getUserName()));
		assertEquals(phone, StandInServer.account(b).phone);
		assertFalse(bind.isShowing());

		String session = main.getSsionid();
		// A null name leaves the fields as the dialog fills them, and it offers the last account.
		// A bound account then logs in without the bind prompt, closing the same dialog with a new
		// session.
		Dialog again = login(main, null);
		assertEquals(b, text(again, "ledi_login_username"));
		tap(again, "ledi_login_btn");
		waitFor(() -> !session.equals(main.getSsionid()));
		assertSame(again, ShadowDialog.getLatestDialog());
		assertFalse(again.isShowing());
	}

	/**
	 * Opens the login dialog; when given a name, it fills in that name and the logIn password.
	 */
	private static Dialog login(MainActivity main, String name) {
		main.login();
		Dialog d = ShadowDialog.getLatestDialog();
		if (name != null) {
			type(d, "ledi_login_username", name);
			type(d, "ledi_login_password", "secret1");
		}
		return d;
	}

	/**
	 * Taps login and returns the dialog shown after it, the phone prompt in these tests.
	 */
	private static Dialog declare(MainActivity main, String name) {
		Dialog login = login(main, name);
		tap(login, "ledi_login_btn");
		waitFor(() -> ShadowDialog.getLatestDialog() != login);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds one 3GPP SMS PDU of fixed header bytes, whose last byte is the body's length in
	 * bytes, then the body as UTF-16BE at two bytes per character, so 20 characters give 40;
	 * settle lets receivers run.
	 */
	private static void sms(String text) {
		byte[] b = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0, 4, 8, (byte) 0x81, 1, (byte) 0x96, 0, 0, 0, 8, 0x62, 0x21, 0x61, 0x21, 0, 0, 0, (byte) b.length });
		pdu.writeBytes(b);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", SmsMessage.FORMAT_3GPP));
		settle();
	}

	@Test
	public void theAgreementLinkShowsTheUserAgreementUntilItsButton() {
		MainActivity main = startGame();
		Dialog login = login(main, null);
		tap(login, "ledi_login_agreement");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Conet.login_userxieyi, shadowOf((WebView) view(d, "agreement_webview")).getLastLoadedUrl());
		tap(d, "agreement_sure");
		assertFalse(d.isShowing());
		assertTrue(login.isShowing());
	}

	@Test
	public void loginAndRoleInfoAreReportedToTheServer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Reports are checked in standard output, captured as UTF-8 and restored in finally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MainActivity main = loggedIn(newName());
			String uid = "\"uid\":\"" + main.getUid() + "\"";
			waitFor(() -> said(out, "login report", uid));
			main.submitRoleInfo("s7", "S7", "r7", "hero", "9", "1", "50");
			assertEquals("s7", Conets.sid);
			waitFor(() -> said(out, "role report", uid, "\"server_id\":\"s7\"", "\"role_id\":\"r7\""));
		} finally {
			System.setOut(old);
		}
	}

	/**
	 * True when a single line holds every part, so fields from different reports cannot combine.
	 */
	private static boolean said(ByteArrayOutputStream out, String... parts) {
		for (String line : out.toString().split("\n")) {
			if (java.util.Arrays.stream(parts).allMatch(line::contains)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void identityIsTrueOnlyOnceTheAccountHasARealName() {
		// False before login, and after login while the server account has no real name; true once
		// it has one.
		assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isIdentitySuccess());
		String name = newName();
		MainActivity main = loggedIn(name);
		assertFalse(main.isIdentitySuccess());
		StandInServer.account(name).realName = "张三";
		assertTrue(main.isIdentitySuccess());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() {
		String name = newName();
		StandInServer.create(name, "secret1");
		MainActivity main = startGame();
		// An empty name is refused at once and a wrong password after the server answers; either
		// way the dialog stays and no uid is set.
		Dialog login = login(main, "");
		tap(login, "ledi_login_btn");
		assertTrue(ShadowToast.showedToast("账号或密码不能为空"));
		type(login, "ledi_login_username", name);
		type(login, "ledi_login_password", "wrong");
		tap(login, "ledi_login_btn");
		waitForToast("密码错误");
		assertSame(login, ShadowDialog.getLatestDialog());
		assertTrue(login.isShowing());
		assertNull(main.getUid());
	}

	@Test
	public void bindDialogChecksThePhoneAndTheCode() {
		String name = newName(), phone = "13722223333";
		MainActivity main = startGame();
		tap(declare(main, name), "declare_phone_sure");
		Dialog bind = ShadowDialog.getLatestDialog();
		tap(bind, "bind_phone_yanzheng");
		assertTrue(ShadowToast.showedToast("请输入手机号！"));
		type(bind, "phone_name_edit", "12345678901");
		tap(bind, "bind_phone_yanzheng");
		assertTrue(ShadowToast.showedToast("请输入正确的手机号！"));
		type(bind, "phone_name_edit", phone);
		tap(bind, "bind_phone_yanzheng");
		waitFor(() -> StandInServer.codes.containsKey(phone));
		type(bind, "phone_name_edit_pass", "12345");
		tap(bind, "bind_phone_sure");
		assertTrue(ShadowToast.showedToast("有信息格式错误！"));
		// One more than the sent code, kept to six digits, can never match it: 999999 becomes
		// 000000.
		type(bind, "phone_name_edit_pass", String.format("%06d", (Integer.parseInt(StandInServer.codes.get(phone)) + 1) % 1000000));
		tap(bind, "bind_phone_sure");
		waitForToast("验证码错误");
		// A wrong code leaves the account's phone empty and the dialog open.
		assertEquals("", StandInServer.account(name).phone);
		assertTrue(bind.isShowing());
		assertNull(main.getUid());
	}
}
