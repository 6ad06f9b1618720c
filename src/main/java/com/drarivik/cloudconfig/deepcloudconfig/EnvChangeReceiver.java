/*
 * Listens for broadcasts and, on a locale change, triggers a new config pull through
 * PullCloudConfig.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.InnerCallBackHelper;
import com.drarivik.cloudconfig.util.CloudConfigConstant;
import com.drarivik.cloudconfig.util.UtilsHelper;

public class EnvChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().contentEquals(Intent.ACTION_LOCALE_CHANGED)){
			// The package comes from the registered callback, falling back to the context's
			// package when the callback returns empty.
			String pkg = InnerCallBackHelper.getPkgName();
			if(TextUtils.isEmpty(pkg)){
				pkg = UtilsHelper.getPkgName(context);
			}
			// The two CloudConfigConstant packages use the overload taking an empty string
			// argument; every other package uses the no-argument call.
			if (CloudConfigConstant.CM_PKG_CN.equals(pkg)||CloudConfigConstant.CM_PKG_EN.equals(pkg)) {
				PullCloudConfig.getInstance().getConfig("");
			}else{
				PullCloudConfig.getInstance().getConfig();	
			}
		}
	}
}
