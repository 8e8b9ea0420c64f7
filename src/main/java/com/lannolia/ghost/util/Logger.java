/*
 * Writes info messages to the Android log under the fixed tag "ghost".
 */
package com.lannolia.ghost.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "ghost";

	public static void showI(String msg) {
		Log.i(TAG, msg);
	}
}
