/*
 * Writes error lines to the Android log under the fixed tag JyLog.
 */
package com.allalio.hlsdk.util;

import android.util.Log;

public class JyLog {
	public static void e(String msg) {
		Log.e("JyLog", msg);
	}
}
