/*
 * Shows Conet.realName_ and Conet.idCard_ in two text views, read once in onCreate, so later
 * changes to those fields appear only when the screen is created again.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/** Shows the verified real name and id card (Conet.realName_, Conet.idCard_). */
public class RealNameSure extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this, "realname_sure", "layout"));
		((TextView) findViewById(Util.getResID(this, "realname_sure_name", "id"))).setText(Conet.realName_);
		((TextView) findViewById(Util.getResID(this, "realname_sure_idcard", "id"))).setText(Conet.idCard_);
	}
}
