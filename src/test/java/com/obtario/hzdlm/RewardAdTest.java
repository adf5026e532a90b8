/*
 * Tests reward videos through MainActivity and GDTManager. After openAds and a settle, the video
 * is completed, the reward can be received, the ad is closed and the code is kept until the game
 * clears the flags. The tests also cover the ad debug tool entries, a close without a reward that
 * empties the code, and a new request after an error, which clears isError.
 */
package com.obtario.hzdlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obtario.hzdlm.gdt.GDTManager;
import com.obtario.hzdlm.sdk44755.MainActivity;
import com.qq.e.comm.util.AdError;
import com.qq.e.union.tools.ToolsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RewardAdTest extends AppTest {

	@Test
	public void anAdPlaysToItsRewardAndTheGameConsumesIt() {
		MainActivity main = startGame();
		main.openAds("chest-1");
		// Right after openAds the ad is not yet closed; the settle below plays it through.
		assertFalse(main.getIsClosed());
		settle();
		assertTrue(main.getVideoCompleted());
		assertTrue(main.getCanReceive());
		assertTrue(main.getIsClosed());
		assertFalse(main.getAdLoaded());
		assertEquals("chest-1", main.getCode());
		// The game consumes the reward with these setters, which turn both flags back to false.
		main.setCanReceive();
		main.setVideoCompleted();
		assertFalse(main.getCanReceive());
		assertFalse(main.getVideoCompleted());

		main.openAdsTools();
		assertTrue(ShadowToast.showedToast("广告调试工具"));
		main.openAdsTools1();
		assertEquals(ToolsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAdClosedWithoutRewardClearsItsCode() {
		GDTManager manager = new GDTManager();
		manager.code = "chest-2";
		manager.onADClose();
		assertEquals("", manager.code);
	}

	@Test
	public void aNewRequestAfterAnErrorIsNotReportedFailed() {
		MainActivity main = startGame();
		GDTManager manager = new GDTManager();
		manager.openAds(main, "chest-3");
		manager.onError(new AdError(5004, "没有广告"));
		assertTrue(manager.isError);
		// A new openAds clears the error flag from the earlier request before loading, and its
		// reward still arrives.
		manager.openAds(main, "chest-4");
		assertFalse(manager.isError);
		settle();
		assertTrue(manager.canReceive);
	}
}
