package com.belvotia.activity;

import android.content.Context;
import android.provider.Settings;

import com.belvotia.util.Conet;

/**
 * Fills Conet.oaid. No OAID service runs here, so it takes the device's own id.
 */
public class MsaIdHelper {
	private static final MsaIdHelper instance = new MsaIdHelper();

	public static MsaIdHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		Conet.oaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
