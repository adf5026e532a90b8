/*
 * Tests the in-game payment flow. pay() calls MainActivity.doPay, takes the BuyActivity intent it
 * starts and checks that the intent's url ends with its own orderid extra. It then builds that
 * activity so the tests can reach its WebView. One test leaves the unpaid page with the back key
 * and expects only the failure toast. The other feeds the WebView client page starts and expects
 * one success toast, then shows that a doPay with 0 as its second argument starts nothing.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.activity.BuyActivity;
import com.belvotia.util.Operate;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

	private static ActivityController<BuyActivity> pay(MainActivity main, String order) {
		// Clearing the queue first means the intent taken below is the one this doPay started, not
		// one queued earlier.
		shadowOf(main).clearNextStartedActivities();
		main.doPay(order, 6, 1001, "{\"k\":1}");
		// peek leaves the intent queued while polling; get below then removes it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), i.getComponent().getClassName());
		// For an orderid extra of "abc" the url must end in "orderid=abc", so the page address and
		// the reported order stay tied.
		assertTrue(i.getStringExtra("url").endsWith("orderid=" + i.getStringExtra("orderid")));
		return Robolectric.buildActivity(BuyActivity.class, i).setup();
	}

	private static WebView web(ActivityController<BuyActivity> buy) {
		return (WebView) view(buy.get(), "webview");
	}

	@Test
	public void doPayOpensThePayPageAndLeavingItUnpaidFails() {
		MainActivity main = loggedIn(newName());
		ActivityController<BuyActivity> buy = pay(main, "order-1");
		assertEquals(buy.getIntent().getStringExtra("url"), shadowOf(web(buy)).getLastLoadedUrl());
		buy.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(buy.get().isFinishing());
		// The result toasts are asserted only after the activity is torn down.
		buy.pause().stop().destroy();
		assertTrue(ShadowToast.showedToast("支付失败"));
		assertFalse(ShadowToast.showedToast("支付成功"));
	}

	@Test
	public void onlyTheSuccessPageReportsSuccessOnceAndARefusedOrderFails() {
		MainActivity main = loggedIn(newName());
		ActivityController<BuyActivity> buy = pay(main, "order-2");
		WebView w = web(buy);
		// Baseline count, so the check below proves this payment added exactly one toast on top of
		// any earlier ones.
		int toasts = ShadowToast.shownToastCount();
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, buy.getIntent().getStringExtra("url"), null);
		assertFalse(buy.get().isFinishing());
		client.onPageStarted(w, "payment://success?orderid=x", null);
		assertTrue(buy.get().isFinishing());
		// The reported order id comes from the intent extra, not from the "x" in the success
		// address.
		assertEquals(buy.getIntent().getStringExtra("orderid"), Operate.startServiceIntent.getStringExtra("orderid"));
		buy.pause().stop().destroy();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		// With 0 as the second argument the order is refused: a failure toast and no started
		// activity.
		main.doPay("order-3", 0, 1001, "{}");
		waitForToast("支付失败");
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
