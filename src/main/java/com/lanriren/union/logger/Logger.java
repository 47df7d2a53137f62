/*
 * Writes debug lines to logcat under the fixed tag "Union".
 */
package com.lanriren.union.logger;

import android.util.Log;

public class Logger {
	private static final String TAG = "Union";

	public static void logToLogCat(String msg) {
		Log.d(TAG, msg);
	}
}
