package com.belvotia.floatwindow.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Const {
	/** The screenshot's name: the current time, e.g. 20240101_120000. */
	public static String dateFormat() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
