/*
 * Runs the library end to end against an in-process HTTP server that answers each request with the
 * body registered for its lan. The tests run in name order and build on each other's state. b
 * saves config that c's pull replaces, d checks that failed pulls keep c's config, e reads and
 * edits the cache, f pulls for a new locale, and g runs updateData alongside readers.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.drarivik.cloudconfig.callback.InnerCallBack;
import com.drarivik.cloudconfig.callback.InnerCallBackHelper;
import com.drarivik.cloudconfig.common.CommonConfig;
import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's statics keep their first values for the whole JVM, so these tests run in name
 * order: the host values before any callback is set, the saved config before the first pull.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudConfigTest {
	/**
	 * The config an earlier run saved; "old" appears only here, so c can check that it disappears
	 * after a pull.
	 */
	private static final String SAVED = json("{'data':[{'func_type':1,'section':'ad','pkg':'com.example.app','data':{'count':1}},"
			+ "{'func_type':1,'section':'old','pkg':'com.example.app','data':{'count':1}}]}");
	/**
	 * "big" (12345678901) is beyond int range and tests getLongValue. "bad" holds a string instead
	 * of an object. "ad2" belongs to another package, and the func_type 2 "ad" checks that
	 * func_type keeps same-named sections apart.
	 */
	private static final String EN = json("{'data':[{'func_type':1,'section':'ad','pkg':'com.example.app',"
			+ "'data':{'show':true,'count':3,'name':'en','ratio':0.5,'big':12345678901}},"
			+ "{'func_type':1,'section':'bad','pkg':'com.example.app','data':'not json'},"
			+ "{'func_type':1,'section':'ad2','pkg':'com.other.app','data':{}},"
			+ "{'func_type':2,'section':'ad','pkg':'com.example.app','data':{'count':9}}]}");
	private static final String FR = json("{'data':[{'func_type':1,'section':'ad','pkg':'com.example.app','data':{'name':'fr'}}]}");

	/**
	 * Keyed by lan value. A concurrent map, because the server thread reads it while test threads
	 * write.
	 */
	private static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	/**
	 * Written on the server's thread and read on the test thread after a join; the join orders
	 * only the pull thread, so volatile is needed.
	 */
	private static volatile String lastQuery;
	private static HttpServer server;

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The empty channel id makes pulls send init's "ch", and getLanParams follows the default
	 * locale, which f changes.
	 */
	private static final InnerCallBack HOST = new InnerCallBack() {
		public String getApkVersion() { return "1.0"; }
		public String getPkgName() { return "com.example.app"; }
		public String getLanParams() { return Locale.getDefault().toString(); }
		public String getChannelId() { return ""; }
		public String getGaid() { return "gaid"; }
		public String getPicksVersion() { return "2"; }
		public String getImei() { return "imei"; }
	};

	@BeforeClass
	public static void startServer() throws Exception {
		// Answers the body set for the request's lan, else 500.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			// For "pkg=com.example.app&lan=en_US&apkversion=1.0" this yields "en_US". A query
			// without lan stays whole, matches no key and gets 500.
			String body = bodies.get(lastQuery.replaceAll(".*\\blan=([^&]*).*", "$1"));
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			// With HttpServer a length of -1 means no body at all, used for the 500.
			exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Runs before every test, so each pull goes to this class's server.
	 */
	@Before
	public void setUp() {
		CloudConfigEnv.setApplicationContext(context);
		CloudConfigEnv.init("ch", "product");
		CloudConfigEnv.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/config");
	}

	@Test
	public void a_hostValuesEmptyUntilCallbackSetThenFirstKept() {
		assertEquals("", InnerCallBackHelper.getPkgName());
		assertEquals("", InnerCallBackHelper.getLanParams());
		// The second call passes null, and the asserts below expect the first callback to stay in
		// force.
		InnerCallBackHelper.initCallBack(HOST);
		InnerCallBackHelper.initCallBack(null);
		assertEquals("com.example.app", InnerCallBackHelper.getPkgName());
		// Relies on a default locale of en_US, which f restores in its finally.
		assertEquals("en_US", InnerCallBackHelper.getLanParams());
	}

	@Test
	public void b_localStoreKeepsValuesAndConfigIsReadFromIt() {
		CommonConfig store = CommonConfig.getInstanse();
		store.putLong("time", 42L);
		assertEquals(42L, store.getLong("time", 0));
		assertEquals(7L, store.getLong("missing", 7));

		// What an earlier run of the host app pulled is read back when first needed.
		store.putString(CloudConfig.KEY_DATA, SAVED);
		// The put must come before anything reads CloudConfig in this JVM, because getItems loads
		// the store only once; a reads no config.
		assertEquals(1, CloudConfigExtra.getIntValue(1, "ad", "count", 0));
		assertEquals(1, CloudConfigExtra.getIntValue(1, "old", "count", 0));
	}

	@Test
	public void c_pullSavesNewConfigAndRefreshesCache() throws Exception {
		bodies.put("en_US", EN);
		// The default locale gives lan en_US, which has the EN body.
		PullCloudConfig.getInstance().getConfig().join();

		// Host values are sent as given; the empty channel id from HOST becomes init's "ch".
		assertTrue(lastQuery, lastQuery.contains("pkg=com.example.app&lan=en_US&apkversion=1.0&channel=ch"));
		assertTrue(lastQuery, lastQuery.contains("product=product"));
		assertEquals(EN, CommonConfig.getInstanse().getString(CloudConfig.KEY_DATA, ""));
		// The cached "ad" is refreshed and "old", gone from the server, falls back to the default.
		assertEquals(3, CloudConfigExtra.getIntValue(1, "ad", "count", 0));
		assertEquals(-1, CloudConfigExtra.getIntValue(1, "old", "count", -1));
		// The same section name under func_type 2 is a separate item.
		assertEquals(9, CloudConfigExtra.getIntValue(2, "ad", "count", 0));

		// getSectionList filters by package only, so "bad" counts and "ad2" does not; order
		// follows the response.
		List<ConfigInfo> list = CloudConfig.getInstance().getSectionList(1, "com.example.app");
		assertEquals(2, list.size());
		assertEquals("ad", list.get(0).getSection());
		assertEquals("bad", list.get(1).getSection());
		assertNull(CloudConfig.getInstance().getData(1, "none"));
	}

	@Test
	public void d_failedPullKeepsConfig() throws Exception {
		// "broken" answers 200 with text that does not parse, so setData throws. "missing" has no
		// body and gets 500, which returns before parsing.
		bodies.put("broken", "not json");
		PullCloudConfig.getInstance().getConfig("broken").join();
		PullCloudConfig.getInstance().getConfig("missing").join();
		assertEquals(3, CloudConfigExtra.getIntValue(1, "ad", "count", 0));
		assertEquals(EN, CommonConfig.getInstanse().getString(CloudConfig.KEY_DATA, ""));

		// With no active network, getConfig returns null and starts no thread.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(PullCloudConfig.getInstance().getConfig());
	}

	@Test
	public void e_typedValuesWithCache() throws Exception {
		// These reads come from c's EN config, unchanged by d's failed pulls.
		assertEquals("en", CloudConfigExtra.getStringValue(1, "ad", "name", ""));
		assertTrue(CloudConfigExtra.getBooleanValue(1, "ad", "show", false));
		assertEquals(12345678901L, CloudConfigExtra.getLongValue(1, "ad", "big", 0));
		assertEquals(0.5, CloudConfigExtra.getDoubleValue(1, "ad", "ratio", 0), 0);
		assertEquals(5, CloudConfigExtra.getIntValue(1, "ad", "nokey", 5));
		// "bad" holds a string that is not an object, so the default is returned, as for the
		// missing "none" section below.
		assertEquals(5, CloudConfigExtra.getIntValue(1, "bad", "count", 5));
		assertEquals(5, CloudConfigExtra.getIntValue(1, "none", "count", 5));

		// Without updateData the cache serves the old section until it is removed or cleared.
		CloudConfig.getInstance().setData(FR);
		assertEquals("en", CloudConfigExtra.getStringValue(1, "ad", "name", ""));
		// Drops only the cached "ad", so the next read takes it from CloudConfig's current items,
		// FR.
		CloudConfigExtra.removeData(1, "ad");
		assertEquals("fr", CloudConfigExtra.getStringValue(1, "ad", "name", ""));
		CloudConfig.getInstance().setData(EN);
		// Clearing after restoring EN leaves "en" for f, which waits until the name stops being
		// "en".
		CloudConfigExtra.clearData();
		assertEquals("en", CloudConfigExtra.getStringValue(1, "ad", "name", ""));
	}

	/**
	 * The locale broadcast should make the library pull with lan fr_FR. The loop allows 100 waits
	 * of 50 ms, and the finally restores Locale.US even if the pull never arrives.
	 */
	@Test
	public void f_localeChangePullsConfigOfNewLocale() throws Exception {
		bodies.put("fr_FR", FR);
		Locale.setDefault(Locale.FRANCE);
		try {
			context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 100 && CloudConfigExtra.getStringValue(1, "ad", "name", "").equals("en"); i++) {
				Thread.sleep(50);
			}
		} finally {
			Locale.setDefault(Locale.US);
		}
		assertEquals("fr", CloudConfigExtra.getStringValue(1, "ad", "name", ""));
	}

	/**
	 * Three thousand func_type 3 sections with no package. The first 2000 are cached so updateData
	 * has many entries to walk, while this thread adds the other 1000 to the cache. The test
	 * passes if each read sees its own value and updateData ends within 10 s.
	 */
	@Test
	public void g_getterOnAnotherThreadDuringUpdateDataLetsItEnd() throws Exception {
		StringBuilder many = new StringBuilder("{'data':[");
		for (int i = 0; i < 3000; i++) {
			many.append(i == 0 ? "" : ",").append("{'func_type':3,'section':'s" + i + "','data':{'n':" + i + "}}");
		}
		CloudConfig.getInstance().setData(json(many + "]}"));
		for (int i = 0; i < 2000; i++) {
			CloudConfigExtra.getIntValue(3, "s" + i, "n", -1);
		}
		Thread update = new Thread(CloudConfigExtra::updateData);
		// A daemon thread, so a stuck update cannot keep the JVM running after the test fails.
		update.setDaemon(true);
		update.start();
		// Sections not yet cached are added to the cache while updateData walks it.
		for (int i = 2000; i < 3000; i++) {
			assertEquals(i, CloudConfigExtra.getIntValue(3, "s" + i, "n", -1));
		}
		update.join(10000);
		assertFalse(update.isAlive());
	}

	/**
	 * Lets fixtures use single quotes, so fixture text must contain no apostrophe of its own.
	 */
	private static String json(String text) {
		return text.replace('\'', '"');
	}
}
