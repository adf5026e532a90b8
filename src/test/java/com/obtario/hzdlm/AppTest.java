package com.obtario.hzdlm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Drives the app as the host and the player do: launcher, Unity's calls, taps; the stand-in server answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> game;
	private static int names;

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/** A user name no earlier test has used (the stand-in server keeps its accounts). */
	protected static String newName() {
		return "user" + System.nanoTime() % 100000 + names++;
	}

	/** Lets the main looper and the app's threads run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.shadowMainLooper().idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets the main looper and the app's threads settle for a moment. */
	protected static void settle() {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.shadowMainLooper().idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Consent at the launcher, then Unity's start flow with the permissions allowed, up to a finished init. */
	protected MainActivity startGame() {
		ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent next = shadowOf(privacy.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(MainActivity.class, next).setup();
		game.get().startSDKFlow();
		shadowOf(game.get().getApplication()).grantPermissions(
				shadowOf(game.get()).getLastRequestedPermission().requestedPermissions);
		game.pause().resume();
		waitFor(() -> game.get().getIsInitSuccess());
		return game.get();
	}

	/** startGame, then logIn. */
	protected MainActivity loggedIn(String name) {
		return logIn(startGame(), name);
	}

	/** A login of a new account through the SDK's dialog, skipping the phone binding. */
	protected static MainActivity logIn(MainActivity main, String name) {
		main.login();
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, "ledi_login_username", name);
		type(login, "ledi_login_password", "secret1");
		tap(login, "ledi_login_btn");
		waitFor(() -> ShadowDialog.getLatestDialog() != login);
		tap(ShadowDialog.getLatestDialog(), "declare_phone_quit");
		waitFor(() -> name.equals(main.getUserName()));
		return main;
	}

	protected static View view(Object window, String idName) {
		View root = window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView()
				: window instanceof Activity ? ((Activity) window).getWindow().getDecorView() : (View) window;
		int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
		return root.findViewById(id);
	}

	protected static void tap(Object window, String idName) {
		assertTrue(idName, view(window, idName).performClick());
	}

	protected static void type(Object window, String idName, String text) {
		((TextView) view(window, idName)).setText(text);
	}

	protected static String text(Object window, String idName) {
		return ((TextView) view(window, idName)).getText().toString();
	}
}
