/*
 * One static switch and tag for the library's debug output; call sites still build their message
 * strings while it is off.
 */
package com.drarivik.cloudconfig.util;

import android.util.Log;

/**
 * Logs through android.util.Log only while isDebug is set (see CloudConfigEnv.setDebug).
 */
public class CloudLog {
	private final static String TAG = "CloudConfig";

	public static boolean isDebug = false;

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
}
