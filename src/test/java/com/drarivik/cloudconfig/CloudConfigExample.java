/*
 * Runs the library as a host app would. It sets the context, channel, callback and server URL,
 * pulls once and prints the values. It then switches the default locale to France, broadcasts the
 * change, and prints again once the French pull has replaced the title. All the static setup must
 * come before the first pull, which reads it.
 */
package com.drarivik.cloudconfig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.cloudconfig.callback.InnerCallBack;
import com.drarivik.cloudconfig.callback.InnerCallBackHelper;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.drarivik.cloudconfig.init.CloudConfigEnv;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a host app does with the library, against the stub config server of stubs/ (see README):
 * java stubs/ConfigServer.java 8080 stubs/config &amp; then mvn test -Dtest=CloudConfigExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CloudConfigEnv.setApplicationContext(context);
		CloudConfigEnv.init("example-channel", "example");
		// An empty channel id makes the pull send init's "example-channel". getLanParams follows
		// the default locale, so the later switch changes the lan that is sent.
		InnerCallBackHelper.initCallBack(new InnerCallBack() {
			public String getApkVersion() { return "1.0"; }
			public String getPkgName() { return "com.example.app"; }
			public String getLanParams() { return Locale.getDefault().toString(); }
			public String getChannelId() { return ""; }
			public String getGaid() { return ""; }
			public String getPicksVersion() { return ""; }
			public String getImei() { return ""; }
		});
		// The port comes from the system property port (default 8080) and must match the port the
		// server listens on.
		CloudConfigEnv.setServerUrl("http://127.0.0.1:" + System.getProperty("port", "8080") + "/config");

		PullCloudConfig.getInstance().getConfig().join();
		print();

		Locale.setDefault(Locale.FRANCE);
		context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Idling the main looper delivers the queued broadcast on the main thread, where receivers
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver pulls on a thread of its own: wait until the new values arrive.
		String title = CloudConfigExtra.getStringValue(1, "ad", "title", "");
		// At most 50 waits of 100 ms, about 5 s; if the French title equals the English one, the
		// loop always runs to the end.
		for (int i = 0; i < 50 && title.equals(CloudConfigExtra.getStringValue(1, "ad", "title", "")); i++) {
			Thread.sleep(100);
		}
		print();
	}

	/**
	 * Each getter's default shows when its section or key is missing. The loop lists the func_type
	 * 1 sections of com.example.app in response order.
	 */
	private static void print() {
		System.out.println("lan " + InnerCallBackHelper.getLanParams()
				+ ": title=" + CloudConfigExtra.getStringValue(1, "ad", "title", "(none)")
				+ " show=" + CloudConfigExtra.getBooleanValue(1, "ad", "show", false)
				+ " count=" + CloudConfigExtra.getIntValue(1, "ad", "count", 0)
				+ " version=" + CloudConfigExtra.getLongValue(1, "update", "version", 0)
				+ " ratio=" + CloudConfigExtra.getDoubleValue(1, "update", "ratio", 0));
		for (ConfigInfo info : CloudConfig.getInstance().getSectionList(1, "com.example.app")) {
			System.out.println("  section " + info.getSection() + ": " + info.getData());
		}
	}
}
