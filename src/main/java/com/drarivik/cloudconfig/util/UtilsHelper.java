/*
 * Gives the running app's own package name, which PullCloudConfig sends when the host supplies
 * none.
 */
package com.drarivik.cloudconfig.util;

import android.content.Context;

public class UtilsHelper {

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}
}
