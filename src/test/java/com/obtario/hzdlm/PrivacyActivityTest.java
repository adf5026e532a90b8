/*
 * Tests the consent dialog of PrivacyActivity. Agreeing starts MainActivity, and later launches
 * start it without showing the dialog. Refusing twice finishes the activity and stores
 * PrivacyRefuse in PlayerPrefs. Agreement links load inside the dialog's own WebView. With the
 * useLocalHtml meta-data set to false the remote policy page is loaded, and its load errors cause
 * only one reload. link() builds a minimal WebResourceRequest to feed the WebView client.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyActivityTest extends AppTest {

	@Test
	public void consentStartsTheGameAndLaterLaunchesSkipTheDialog() {
		ActivityController<PrivacyActivity> first = Robolectric.buildActivity(PrivacyActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("游玩须知", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(MainActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());

		// Resetting first means a null latest dialog proves the second launch showed no dialog at
		// all, because consent was already given.
		ShadowDialog.reset();
		ActivityController<PrivacyActivity> later = Robolectric.buildActivity(PrivacyActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity.class.getName(), shadowOf(later.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalFinishesAndAnAgreementLinkLeadsBackToTheSummary() {
		ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
		AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) shadowOf(summary).getView();
		WebResourceRequest link = link("file:///android_asset/user_agreement.html");
		// Returning true means the client handles the link itself and loads it into the same
		// WebView instead of leaving the dialog.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());

		// The first refusal does not finish the activity but shows another dialog; only a refusal
		// there finishes it and stores the refusal flag.
		summary.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(privacy.get().isFinishing());
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(privacy.get().isFinishing());
		assertTrue(privacy.get().getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).getBoolean("PrivacyRefuse", false));
	}

	@Test
	public void aRemotePolicyThatFailsToLoadIsReloadedOnce() {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Editing this activity's meta-data in the package manager before the build switches it to
		// the remote policy url; other activities' entries stay unchanged.
		for (ActivityInfo a : shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).activities) {
			if (a.name.equals(PrivacyActivity.class.getName())) {
				a.metaData.putBoolean("useLocalHtml", false);
			}
		}
		Robolectric.buildActivity(PrivacyActivity.class).setup();
		WebView web = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals("https://privacy.example/policy", shadowOf(web).getLastLoadedUrl());
		// Three errors for the main frame lead to exactly one reload, so a failing remote page is
		// not retried in a loop.
		for (int i = 0; i < 3; i++) {
			shadowOf(web).getWebViewClient().onReceivedError(web, link("https://privacy.example/policy"), null);
		}
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	/**
	 * Fixed answers: a GET for the main frame with a gesture, no redirect and null headers; only
	 * the url varies.
	 */
	private static WebResourceRequest link(String url) {
		return new WebResourceRequest() {
			public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public java.util.Map<String, String> getRequestHeaders() { return null; }
		};
	}
}
