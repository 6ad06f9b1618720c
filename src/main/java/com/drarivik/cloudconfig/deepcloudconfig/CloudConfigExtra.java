/*
 * Caches parsed JSON config objects per function type and section, fetching raw strings from
 * CloudConfig on a miss and reading typed values with fallbacks. updateData refetches every cached
 * entry and drops those whose data has become empty. The shared map and refresh flags are only
 * touched inside methods synchronized on the class.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigExtra {

	/**
	 * Keys are func_type + "," + section, so type 3 with section "ad" is stored as "3,ad".
	 */
	private static volatile HashMap<String, JSONObject> data = new HashMap<String, JSONObject>();

	public static String getStringValue(Integer func_type, String section,
			String key, String defValue) {

		JSONObject value = getJsonObj(func_type, section);

		if (null != value) {
			try {
				// Every getter returns defValue both when no object is found and when the key is
				// absent.
				return value.optString(key, defValue);
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	public static int getIntValue(Integer func_type, String section,
			String key, int defValue) {

		JSONObject value = getJsonObj(func_type, section);

		if (null != value) {
			try {
				return value.optInt(key, defValue);
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	public static long getLongValue(Integer func_type, String section,
			String key, long defValue) {

		JSONObject value = getJsonObj(func_type, section);

		if (null != value) {
			try {
				return value.optLong(key, defValue);
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	public static boolean getBooleanValue(Integer func_type, String section,
			String key, boolean defValue) {

		JSONObject value = getJsonObj(func_type, section);

		if (null != value) {
			try {
				return value.optBoolean(key, defValue);
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	public static double getDoubleValue(Integer func_type, String section,
			String key, double defValue) {

		JSONObject value = getJsonObj(func_type, section);

		if (null != value) {
			try {
				return value.optDouble(key, defValue);
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	private static synchronized JSONObject getJsonObj(Integer func_type,
			String section) {
		String key = func_type + "," + section;
		JSONObject dataValue = data.get(key);
		// While updateData runs, needUpdate forces a refetch even for cached entries.
		if (null == dataValue || needUpdate) {
			String value = CloudConfig.getInstance().getData(func_type, section);
			if (TextUtils.isEmpty(value)) {
				if (null != dataValue) {
					// An entry is added here only during updateData, since a cached non-null value
					// reaches this branch only while needUpdate is true.
					needRemove.add(key);
				}
				return null;
			}
			try {
				dataValue = new JSONObject(value);
				data.put(key, dataValue);
			} catch (JSONException e) {
				// A parse failure leaves any previously cached object in the map.
				return null;
			}
		}
		return dataValue;
	}

	private static boolean needUpdate = false;
	private static List<String> needRemove = new ArrayList<String>();

	public static synchronized void updateData() {

		// Entries for removal are collected during iteration and removed afterwards; data.put on
		// an existing key does not change the map's structure, but removal inside the loop would
		// break the iterator.
		needRemove.clear();

		if (data.size() > 0) {
			Set<String> keySet = data.keySet();
			if (null != keySet && keySet.size() > 0) {
				Iterator<String> i = keySet.iterator();
				String[] keys = null;
				needUpdate = true;
				while (i.hasNext()) {
					try {
						// An empty section gives the key "3,", and split drops the trailing empty
						// string, so it yields ["3"] and takes the one-part branch below with
						// section "".
						keys = i.next().split(",");
						if (null != keys && keys.length == 2) {
							int func_type = Integer.parseInt(keys[0]);
							getJsonObj(func_type, keys[1]);

						} else if (null != keys && keys.length == 1) {
							int func_type = Integer.parseInt(keys[0]);
							getJsonObj(func_type, "");
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// Reset before removals so later lookups use cached entries again.
		needUpdate = false;

		if (needRemove.size() > 0) {
			for (String key : needRemove) {
				try {
					data.remove(key);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Builds the key the same way as getJsonObj so the matching cached entry is removed.
	 */
	public static synchronized void removeData(Integer func_type, String section) {
		String key = func_type + "," + section;
		data.remove(key);
	}

	public static synchronized void clearData() {
		data.clear();
	}
}
