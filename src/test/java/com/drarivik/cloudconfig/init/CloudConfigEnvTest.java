/*
 * Checks CloudConfigEnv against Robolectric's shadows. It covers which settings keep their first
 * value and which follow the latest call, how network state maps to the availability checks and
 * the numeric type, and the storage, screen and task queries. Each step sets the shadow state it
 * reads right before asserting.
 */
package com.drarivik.cloudconfig.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;

import com.drarivik.cloudconfig.util.CloudLog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigEnvTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsKeepFirstContextAndChannel() {
		CloudConfigEnv.setApplicationContext(context);
		Context first = CloudConfigEnv.getApplicationContext();
		// A null context and a later wrapper are both expected to leave the first context in
		// place.
		CloudConfigEnv.setApplicationContext(null);
		CloudConfigEnv.setApplicationContext(new ContextWrapper(context));
		assertNotNull(first);
		assertSame(first, CloudConfigEnv.getApplicationContext());

		// The last two arguments map to isNeedServiceData false and isNeedUIData true, as the
		// asserts show.
		CloudConfigEnv.init("ch1", "p1", false, true);
		String channel = CloudConfigEnv.getChannelID();
		assertFalse(channel.isEmpty());
		assertFalse(CloudConfigEnv.isNeedServiceData());
		assertTrue(CloudConfigEnv.isNeedUIData());
		// The channel keeps its first value, while the product and both flags follow this call;
		// the two-argument form gives service data true and UI data false.
		CloudConfigEnv.init("ch2", "p2");
		assertEquals(channel, CloudConfigEnv.getChannelID());
		assertEquals("p2", CloudConfigEnv.getProduct());
		assertTrue(CloudConfigEnv.isNeedServiceData());
		assertFalse(CloudConfigEnv.isNeedUIData());

		// This leaves the static CloudLog.isDebug on for any later test in this JVM.
		CloudConfigEnv.setDebug();
		assertTrue(CloudLog.isDebug);
	}

	@Test
	public void networkChecksAndTypeOrder() {
		ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, State.CONNECTED);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, State.CONNECTED);
		NetworkInfo wifiOff = network(ConnectivityManager.TYPE_WIFI, State.DISCONNECTED);

		// With no active network, the type is still 1.
		cm.setActiveNetworkInfo(null);
		assertFalse(CloudConfigEnv.IsNetworkAvailable(context));
		assertEquals(1, CloudConfigEnv.getNetworkType(context));

		// An active ethernet link with mobile absent and wifi disconnected counts as available,
		// reports both unavailable checks true, and gives type 0.
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, State.CONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		assertTrue(CloudConfigEnv.IsNetworkAvailable(context));
		assertTrue(CloudConfigEnv.IsWifiNetworkUnavailable(context));
		assertTrue(CloudConfigEnv.IsMobileDataNetworkUnAvailable(context));
		assertEquals(0, CloudConfigEnv.getNetworkType(context));

		cm.setActiveNetworkInfo(wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(CloudConfigEnv.IsWifiNetworkAvailable(context));
		// Connected wifi gives 3. Once mobile is also connected, the type becomes 2 although wifi
		// stays up, so mobile is checked first.
		assertEquals(3, CloudConfigEnv.getNetworkType(context));

		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertTrue(CloudConfigEnv.IsMobileDataNetworkAvailable(context));
		assertFalse(CloudConfigEnv.IsMobileDataNetworkUnAvailable(context));
		assertEquals(2, CloudConfigEnv.getNetworkType(context));

		// A null context makes every check return false instead of throwing.
		assertFalse(CloudConfigEnv.IsNetworkAvailable(null));
		assertFalse(CloudConfigEnv.IsWifiNetworkUnavailable(null));
		assertFalse(CloudConfigEnv.IsMobileDataNetworkUnAvailable(null));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void deviceQueries() {
		// Only MEDIA_MOUNTED counts as present; a read-only card does not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(CloudConfigEnv.isSdcardExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(CloudConfigEnv.isSdcardExist());

		// At mdpi, one dp is one pixel, so the 360x640 dp qualifiers give 360 by 640 pixels.
		assertEquals(360, CloudConfigEnv.getScreenWidth(context));
		assertEquals(640, CloudConfigEnv.getScreenHeight(context));

		ActivityManager am = context.getSystemService(ActivityManager.class);
		// With no tasks the result is null; with tasks it is the first task's top activity.
		assertNull(CloudConfigEnv.getTopActivity(context));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.app", "com.example.app.Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		assertEquals(task.topActivity, CloudConfigEnv.getTopActivity(context));
	}

	private static NetworkInfo network(int type, State state) {
		// Connected maps to DetailedState.CONNECTED and anything else to DISCONNECTED. The subtype
		// is 0 and the network is marked available.
		DetailedState detail = state == State.CONNECTED ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
	}
}
