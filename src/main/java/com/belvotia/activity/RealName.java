/*
 * Runs real-name verification: a tap on submit sends the uid and the trimmed name and id card to
 * the platform on a new thread. The platform's message is toasted on the main thread, and the
 * screen closes only when status is 0.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/** Real-name verification: the name and id card go to the platform; closes once it accepts them. */
public class RealName extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this, "realname", "layout"));
		final EditText name = (EditText) findViewById(Util.getResID(this, "realname_name", "id"));
		final EditText idCard = (EditText) findViewById(Util.getResID(this, "realname_idcard", "id"));
		findViewById(Util.getResID(this, "realname_submit", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read on the main thread, before the worker starts, since views
				// may only be touched there.
				final NameValuePair[] params = { new NameValuePair("uid", Conet.uid),
						new NameValuePair("realname", name.getText().toString().trim()),
						new NameValuePair("id_card", idCard.getText().toString().trim()) };
				new Thread() {
					@Override
					public void run() {
						// These defaults stand when the request or parsing fails. If msg parses
						// but status does not, that msg shows and the screen stays open.
						String msg = "实名认证失败";
						boolean ok = false;
						try {
							JSONObject json = new JSONObject(HttpUtil.getData("https://api.gameplatform.example/ucenter/setrealname", params));
							msg = json.getString("msg");
							ok = json.getInt("status") == 0;
						} catch (Exception e) {
						}
						final String text = msg;
						final boolean success = ok;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
								// A rejected submit leaves the screen open so the user can correct
								// the fields and send again.
								if (success) {
									finish();
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
