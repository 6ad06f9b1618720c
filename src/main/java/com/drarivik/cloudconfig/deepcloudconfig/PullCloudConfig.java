/*
 * Builds a query from host values with fallbacks and fetches the config over HTTP on a new thread.
 * Only when the response parses does it install the config in CloudConfig, save it with the pull
 * time in CommonConfig, and have CloudConfigExtra refresh its cache. Every failure goes only to
 * CloudLog.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.InnerCallBackHelper;
import com.drarivik.cloudconfig.common.CommonConfig;
import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.drarivik.cloudconfig.util.CloudLog;
import com.drarivik.cloudconfig.util.UtilsHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

/**
 * Pulls the config from the server at CloudConfigEnv.getServerUrl() on a background thread, and
 * keeps it through CommonConfig and CloudConfig.
 */
public class PullCloudConfig {

	/**
	 * Wall-clock milliseconds of the last pull whose response parsed and was saved.
	 */
	private final static String KEY_PULL_TIME = "cloud_config_pull_time";

	private static PullCloudConfig mInstance;

	public static PullCloudConfig getInstance() {
		if (mInstance == null) {
			synchronized (PullCloudConfig.class) {
				if (mInstance == null) {
					mInstance = new PullCloudConfig();
				}
			}
		}
		return mInstance;
	}

	public Thread getConfig() {
		return getConfig(InnerCallBackHelper.getLanParams());
	}

	/**
	 * An empty lan means the device's current locale. Returns the thread that pulls, or null when
	 * there is no network.
	 */
	public Thread getConfig(String lan) {
		Context context = CloudConfigEnv.getApplicationContext();
		// The check runs on the caller's thread, so a null return means no thread was started.
		if (!CloudConfigEnv.IsNetworkAvailable(context)) {
			CloudLog.d("no network, config not pulled");
			return null;
		}
		// Not joined here; a caller that joins returns only after the save and the cache refresh
		// below.
		Thread thread = new Thread(() -> pull(context, lan));
		thread.start();
		return thread;
	}

	private void pull(Context context, String lan) {
		HttpURLConnection conn = null;
		try {
			String pkg = InnerCallBackHelper.getPkgName();
			String channel = InnerCallBackHelper.getChannelId();
			// Empty host values fall back: pkg to the app's package name, lan to the default
			// locale (such as en_US), and channel to CloudConfigEnv's channel. Parameters are sent
			// in this order.
			String url = Uri.parse(CloudConfigEnv.getServerUrl()).buildUpon()
					.appendQueryParameter("pkg", TextUtils.isEmpty(pkg) ? UtilsHelper.getPkgName(context) : pkg)
					.appendQueryParameter("lan", TextUtils.isEmpty(lan) ? Locale.getDefault().toString() : lan)
					.appendQueryParameter("apkversion", InnerCallBackHelper.getApkVersion())
					.appendQueryParameter("channel", TextUtils.isEmpty(channel) ? CloudConfigEnv.getChannelID() : channel)
					.appendQueryParameter("gaid", InnerCallBackHelper.getGaid())
					.appendQueryParameter("picksversion", InnerCallBackHelper.getPicksVersion())
					.appendQueryParameter("imei", InnerCallBackHelper.getImei())
					.appendQueryParameter("product", CloudConfigEnv.getProduct())
					.appendQueryParameter("productid", String.valueOf(CloudConfigEnv.getProductID()))
					.appendQueryParameter("nettype", String.valueOf(CloudConfigEnv.getNetworkType(context)))
					.build().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is 10 s, so a silent server ends the pull with a logged exception rather
			// than holding a joined caller.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns before memory or store is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CloudLog.d("pull failed: HTTP " + conn.getResponseCode());
				return;
			}
			// The \A delimiter makes the whole body one token; an empty body makes next() throw
			// NoSuchElementException, which is caught below.
			String response = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			// Throws, and so keeps the config held, when the response does not parse.
			CloudConfig.getInstance().setData(response);
			// Saved only after setData has accepted the response, so the store never holds text
			// that failed to parse. updateData runs last so the cache rebuilds from the new items.
			CommonConfig.getInstanse().putString(CloudConfig.KEY_DATA, response);
			CommonConfig.getInstanse().putLong(KEY_PULL_TIME, System.currentTimeMillis());
			CloudConfigExtra.updateData();
		} catch (Exception e) {
			CloudLog.d("pull failed: " + e);
		} finally {
			// Runs on every path, including the early return for a status other than 200.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
