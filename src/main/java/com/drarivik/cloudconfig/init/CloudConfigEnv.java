/*
 * Holds process-wide static settings for the config client (channel, product, data flags, server
 * URL, context, screen state) and stateless helpers that query Android system services for
 * network, storage, screen size and top task. Callers fill the settings through init and the
 * setters before reading them. The channel and context are set-once, so only the first non-empty
 * channel and the first non-null context stick. The three basic network checks catch every
 * exception and report false, and getNetworkType combines them into a coarse code.
 */
package com.drarivik.cloudconfig.init;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drarivik.cloudconfig.util.CloudLog;

import java.util.List;

public class CloudConfigEnv {
	/**
	 * Set once: later setApplicationContext calls are ignored while this is non-null.
	 */
	private static Context sContext = null;
	private static String sChannelID = "";
	private static int sProductID = 0;
	private static boolean sIsInternational = true;

	/**
	 * Volatile with synchronized accessors, defaulting to on until setScreenOn says otherwise.
	 */
	private static volatile boolean sIsScreenOn = true;
	/**
	 * Only moves from false to true through setInitRcmdFinished; nothing here resets it.
	 */
	private static volatile boolean sIsInitRcmdFinished = false;
	private static String sProduct;
	private static boolean isNeedServiceData;
	private static boolean isNeedUIData;
	private static String sServerUrl;

	/**
	 * Codes returned by getNetworkType; it also returns 0, which has no constant here, when a
	 * network is up but neither mobile nor wifi is connected.
	 */
	private final static int NETWORK_TYPE_NONE = 1;
	private final static int NETWORK_TYPE_GPRS = 2;
	private final static int NETWORK_TYPE_WIFI = 3;

	/**
	 * The channel goes through setChannelID, so it is ignored if one was already set, while the
	 * product and both flags are overwritten on each call.
	 */
	public static void init(String channelId, String product,
			boolean isNeedServicedata, boolean isNeedUIdata) {
		setChannelID(channelId);
		setProduct(product);
        isNeedServiceData = isNeedServicedata;
        isNeedUIData = isNeedUIdata;
	}

	public static void init(String channelId, String product) {
		// The two-argument form asks for service data but not UI data.
		init(channelId, product, true, false);
	}

	// 获取当前产品名称
	public static String getProduct() {
		return sProduct;
	}

	public static void setProduct(String product) {
		sProduct = product;
	}

	public static boolean isNeedServiceData() {
		return isNeedServiceData;
	}
	
	public static boolean isNeedUIData() {
		return isNeedUIData;
	}

	// Address of the config server that PullCloudConfig asks
	public static String getServerUrl() {
		return sServerUrl;
	}

	public static void setServerUrl(String serverUrl) {
		sServerUrl = serverUrl;
	}

	public static void setDebug() {
		CloudLog.isDebug = true;
	}

	public static void setApplicationContext(Context context) {
		if (CloudConfigEnv.sContext == null) {
			CloudConfigEnv.sContext = context;
		}
	}

	public static Context getApplicationContext() {
		return CloudConfigEnv.sContext;
	}

	public static void setProductID(int productID) {
		CloudConfigEnv.sProductID = productID;
	}

	public static int getProductID() {
		return CloudConfigEnv.sProductID;
	}

	public static void setInternational(boolean isInternational) {
		CloudConfigEnv.sIsInternational = isInternational;
	}

	public static boolean getInternational() {
		return sIsInternational;
	}

	public static void setChannelID(String channelID) {
		// Keeps the first non-empty value: setChannelID("a") then setChannelID("b") leaves "a",
		// but an earlier empty or null channel does not block a later one.
		if (TextUtils.isEmpty(sChannelID)) {
			sChannelID = channelID;
		}
	}

	public static String getChannelID() {
		return sChannelID;
	}

	public static void setInitRcmdFinished() {
		sIsInitRcmdFinished = true;
	}

	public static boolean isInitRcmdFinished() {
		return sIsInitRcmdFinished;
	}

	/**
	 * @Title: IsNetworkAvailable
	 * @Description: 检测网络是否可用
	 */
	public static boolean IsNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Availability of the active network decides the result, not whether it is connected;
			// no active network gives false.
			if (cm != null && cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isAvailable()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @Title: IsWifiNetworkAvailable
	 * @Description: wifi是否可用
	 */
	public static boolean IsWifiNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		try {
			ConnectivityManager conmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conmgr == null) {
				return false;
			}
			NetworkInfo wifiNetInfo = conmgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiNetInfo == null) {
				return false;
			}

			State wifi = wifiNetInfo.getState();
			// Only CONNECTED counts, so CONNECTING or SUSPENDED yields false.
			if (wifi == State.CONNECTED) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @Title: IsWifiNetworkUnavailable
	 * @Description: wifi是否不可用
	 */
	public static boolean IsWifiNetworkUnavailable(Context context) {
		// A null context gives false here, not true, so this is not an exact negation of
		// IsWifiNetworkAvailable.
		if (context == null) {
			return false;
		}
		if (IsWifiNetworkAvailable(context)) {
			return false;
		}
		return true;
	}

	/**
	 * @Title: IsMobileDataNetworkAvailable
	 * @Description: 移动数据网络是否可用
	 */
	public static boolean IsMobileDataNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		try {
			ConnectivityManager conmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			State mobile = null;

			if (conmgr != null) {
				NetworkInfo net = conmgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// A null NetworkInfo leaves mobile null, which falls through to false.
				mobile = net != null ? net.getState() : null;
			}

			if (mobile != null && mobile == State.CONNECTED) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * @Title: IsMobileDataNetworkUnAvailable
	 * @Description: 移动数据网络是否不可用
	 */
	public static boolean IsMobileDataNetworkUnAvailable(Context context) {
		// Like the wifi variant, a null context gives false rather than true.
		if (context == null) {
			return false;
		}
		if (IsMobileDataNetworkAvailable(context)) {
			return false;
		}
		return true;
	}

	/**
	 * @Title: isSdcardExist
	 * @Description: sd卡存在
	 */
	public static boolean isSdcardExist() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * @Title: getScreenWidth
	 * @Description: 获取屏幕宽度像素
	 */
	public static int getScreenWidth(Context context) {
		// Unlike the network helpers nothing is caught here, so a null context throws
		// NullPointerException.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * @Title: getScreenHeight
	 * @Description: 获取屏幕高度像素
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	/**
	 * 获取运行于顶端的activity
	 */
	public static ComponentName getTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for at most one task, the most recent, and returns null when the list is null or
		// empty.
		List<ActivityManager.RunningTaskInfo> tasksInfos = activityManager
				.getRunningTasks(1);

		if (tasksInfos != null && !tasksInfos.isEmpty()) {
			return tasksInfos.get(0).topActivity;
		}

		return null;
	}

	/**
	 * 设置屏幕状态
	 */
	public static synchronized void setScreenOn(boolean isOn) {
		sIsScreenOn = isOn;
	}

	/**
	 * 获取当前屏幕状态
	 */
	public static synchronized boolean getScreenOn() {
		return sIsScreenOn;
	}

	/**
	 * @brief 获取网络的状态
	 * 
	 * @param context
	 * @return int : 1 non, 2 gprs, 3 wifi
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;

		if (IsNetworkAvailable(context)) {
			// Mobile is checked before wifi, so with both connected the result is 2; wifi alone
			// gives 3, and an available network with neither connected gives 0.
			if (IsMobileDataNetworkAvailable(context)) {
				netType = NETWORK_TYPE_GPRS;
			} else if (IsWifiNetworkAvailable(context)) {
				netType = NETWORK_TYPE_WIFI;
			}
		} else {
			netType = NETWORK_TYPE_NONE;
		}

		return netType;
	}
}
