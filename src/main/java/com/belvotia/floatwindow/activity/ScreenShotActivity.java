/*
 * Takes a screenshot of the activity held in FloatView.mActivity and shows it in a window that
 * closes on a touch outside it. A share view sends the bitmap to WeChat, using an app id read from
 * the cached server init JSON in shared preferences. When the capture returns a bitmap, a raw
 * sound resource plays, and that player is released in onDestroy.
 */
package com.belvotia.floatwindow.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.ScreenShot;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.belvotia.util.Util;
import com.belvotia.util.WxShareUtils;

public class ScreenShotActivity extends FatherActivity {

	private ImageView mImageView;
	private Bitmap _bit;
	private View.OnClickListener mListener;
	private View mLayoutShare;
	private RelativeLayout mLayout;
	private String mImageName = "";
	private MediaPlayer mPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFinishOnTouchOutside(true);
		setContentView(Util.getResID(this, "float_window_screenshotactivity", "layout"));
		
		// The name is taken once at creation, so every share made from this screen reuses the same
		// image name.
		mImageName = Const.dateFormat();		
		_bit = ScreenShot.takeScreenShot(FloatView.mActivity);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// Shrinks the layout by 70 pixels in each direction; for example, a 1080×1920 display
		// gives a 1010×1850 layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - 70, height - 70);
		
		mImageView = (ImageView) findViewById(Util.getResID(this, "float_window_screenshot_image", "id"));
		mLayout = (RelativeLayout) findViewById(Util.getResID(this, "float_window_screenshot_relativelayout", "id"));
		mLayoutShare = findViewById(Util.getResID(this, "float_window_screenshot_layout_share", "id"));
		mListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The screenshot goes to WeChat under its name, with the app id from the server's init info.
				InitSdkServerInfoBean info = JsonUtils.object((String) SPUtils.get(ScreenShotActivity.this, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
				// If the parsed info or its bl part is null, a null app id is passed on instead of
				// throwing here.
				WxShareUtils.shareWebP(ScreenShotActivity.this, info == null || info.getBl() == null ? null : info.getBl().getWx_appid(), _bit, mImageName);
			}
		};
		mLayoutShare.setOnClickListener(mListener);
		mLayout.setLayoutParams(params);
		
		// The image and sound are only set up when a bitmap came back. Otherwise the image view
		// stays empty and mPlayer stays null, which is the case the check in onDestroy handles.
		if (_bit != null){
			mImageView.setImageBitmap(_bit);
			mPlayer = MediaPlayer.create(
	                     getApplicationContext(),
	                     Util.getResID(this, "float_window_screenshot_layout_share", "raw"));
	         mPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
