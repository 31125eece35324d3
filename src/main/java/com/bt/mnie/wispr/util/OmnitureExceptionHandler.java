/*
 * Logs each uncaught exception, then passes it to the previously installed default handler.
 */
package com.bt.mnie.wispr.util;

import android.util.Log;

public class OmnitureExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	
	/**
	 * Read at construction, so build this before installing it as the default.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Uncaught Exception", String.valueOf(ex.getCause()), ex);
		defaultUEH.uncaughtException(thread, ex);
	}

}
