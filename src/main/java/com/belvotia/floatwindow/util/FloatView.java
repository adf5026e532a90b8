/*
 * Puts a float ball over a game activity and opens a menu of screens from it. The ball is added to
 * the activity's decor view with margins x and y. show and hide check its parent, so repeating
 * either does nothing. A tap builds a new menu dialog and wires the child at index i to start
 * SCREENS[i].
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ScreenShotActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.Util;

/**
 * The float ball: a view on the game activity's decor view at x, y. Tapping it opens a menu whose
 * entries (in float_window_menu's order) start the float window screens.
 */
public class FloatView {
	/** The game activity the ball floats over (the screenshot's subject). */
	public static Activity mActivity;

	/**
	 * The order must match the children of float_window_menu. A menu with fewer than six children
	 * makes getChildAt return null, and the wiring loop then throws.
	 */
	private static final Class<?>[] SCREENS = { AccountCenterActivity.class, ServiceActivity.class,
			PlatformCoinActivity.class, MoreGamesActivity.class, ScreenShotActivity.class, WebActivity.class };

	private final View mBall;
	private final FrameLayout.LayoutParams mParams;

	public FloatView(Activity activity, int x, int y) {
		// The field is static, so the latest FloatView's activity is used by every instance's menu
		// and by the screens.
		mActivity = activity;
		mBall = LayoutInflater.from(activity).inflate(Util.getResID(activity, "float_window_ball", "layout"), null);
		mBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mParams.leftMargin = x;
		mParams.topMargin = y;
	}

	public void show() {
		// addView throws for a view that already has a parent, so a second show is skipped.
		if (mBall.getParent() == null) {
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBall, mParams);
		}
	}

	public void hide() {
		if (mBall.getParent() != null) {
			((ViewGroup) mBall.getParent()).removeView(mBall);
		}
	}

	private void showMenu() {
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		ViewGroup menu = (ViewGroup) LayoutInflater.from(mActivity)
				.inflate(Util.getResID(mActivity, "float_window_menu", "layout"), null);
		for (int i = 0; i < SCREENS.length; i++) {
			// Copied to a final local for the click listener.
			final Class<?> screen = SCREENS[i];
			menu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, screen));
					dialog.dismiss();
				}
			});
		}
		dialog.setContentView(menu);
		dialog.show();
	}
}
