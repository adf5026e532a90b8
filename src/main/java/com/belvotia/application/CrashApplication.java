package com.belvotia.application;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application: logs every uncaught exception, then hands it on to the handler that was
 * installed before.
 */
public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("CrashApplication", "crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
