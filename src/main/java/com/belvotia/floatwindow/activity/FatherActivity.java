package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** The float window screens' base: a plain activity without a title bar. */
public class FatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
