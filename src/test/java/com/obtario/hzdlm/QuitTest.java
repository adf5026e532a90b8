/*
 * Tests QuitDialog, the exit dialog. open() shows it with a callback that stores the answer in
 * answer[0], then waits for its HorizontalListView to hold three games. Tapping a game raises a
 * prompt, and confirming opens the game's url as an ACTION_VIEW activity, which opened() records
 * in url. The tests cover the cancel and quit answers, declining the prompt, a Wi-Fi tap on the
 * third entry, the no-network toast, and bad game links, which must raise no uncaught exception on
 * any thread.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvotia.activity.QuitDialog;
import com.belvotia.bean.QuitGame;
import com.belvotia.util.Conets;
import com.belvotia.util.HorizontalListView;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

public class QuitTest extends AppTest {
	/**
	 * A one-element array lets the callback lambda write the answer: null means none yet, false
	 * cancel, true quit.
	 */
	private final Boolean[] answer = {null};
	private String url;

	private HorizontalListView open(MainActivity main) {
		QuitDialog.onCreateInit(main, q -> answer[0] = q);
		assertTrue(QuitDialog.dialog.isShowing());
		HorizontalListView lv = (HorizontalListView) view(QuitDialog.dialog, "listview");
		waitFor(() -> lv.getChildCount() == 3);
		return lv;
	}

	private boolean opened() {
		Intent next;
		// Drains every queued start and keeps the data of the last ACTION_VIEW; url outlives the
		// call, so once set, opened stays true.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			url = Intent.ACTION_VIEW.equals(next.getAction()) ? next.getDataString() : url;
		}
		return url != null;
	}

	private static AlertDialog prompt() {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Asserts that the latest dialog is the prompt by its title before handing it back.
		assertEquals("友情提示", shadowOf(prompt).getTitle());
		return prompt;
	}

	@Test
	public void theExitDialogListsGamesAndAnswersTheGame() {
		MainActivity main = startGame();
		HorizontalListView lv = open(main);
		QuitGame game = (QuitGame) lv.getAdapter().getItem(0);
		assertEquals(game.getName(), text(lv.getChildAt(0), "ledi_quit_item_name"));
		lv.getChildAt(0).performClick();
		prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(this::opened);
		assertEquals(game.getUrl(), url);
		// Confirming also leaves Conets.url ending in gid= followed by the chosen game's id.
		assertTrue(Conets.url.endsWith("gid=" + game.getGameid()));

		tap(QuitDialog.dialog, "img_concel");
		assertFalse(QuitDialog.dialog.isShowing());
		assertEquals(false, answer[0]);
		open(main);
		tap(QuitDialog.dialog, "quit");
		assertFalse(QuitDialog.dialog.isShowing());
		assertEquals(true, answer[0]);
	}

	@Test
	public void noNetworkWifiAndMobileTaps() {
		MainActivity main = startGame();
		HorizontalListView lv = open(main);
		lv.getChildAt(1).performClick();
		// The negative button declines the prompt, so no url is opened.
		prompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(opened());

		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// With an active Wi-Fi network, tapping the third entry leads to a download url containing
		// .apk?boxid= without any prompt button being pressed.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		lv.getChildAt(2).performClick();
		assertEquals("赚钱游戏", ((QuitGame) lv.getAdapter().getItem(2)).getName());
		waitFor(this::opened);
		assertTrue(url.contains(".apk?boxid="));

		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, opening gives a toast and no dialog; fail() proves no answer is
		// ever delivered.
		QuitDialog.onCreateInit(main, q -> fail());
		waitForToast("网络未连接，请检查网络设置");
		assertFalse(QuitDialog.dialog.isShowing());
	}

	@Test
	public void aGameLinkThatFailsOrLacksItsIdsKillsNoThread() throws Exception {
		MainActivity main = startGame();
		HorizontalListView lv = open(main);
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Reflection overwrites the private url field: an empty link for the first game and a link
		// carrying only gid for the second.
		Field link = QuitGame.class.getDeclaredField("url");
		link.setAccessible(true);
		link.set(lv.getAdapter().getItem(0), "");
		link.set(lv.getAdapter().getItem(1), StandInServer.base + "/quit/go?gid=9");
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from every thread; the finally block restores the previous
		// handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			lv.getChildAt(0).performClick();
			lv.getChildAt(1).performClick();
			settle();
			// Two settle rounds give background work time to fail before the list is checked.
			settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), crashes);
	}
}
