package com.norvirel.app.base.log;

import android.util.Log;

/**
 * The app's log, written to the Android log.
 */
public class FrameLog {

	/**
	 * Each call goes straight to android.util.Log with no filtering.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
