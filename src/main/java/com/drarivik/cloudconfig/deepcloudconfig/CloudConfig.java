/*
 * Answers config lookups from one in-memory list of ConfigInfo items. The list is filled once from
 * the response text saved under KEY_DATA, or replaced whole by setData when PullCloudConfig parses
 * a new response. getData matches an item by func_type and section, getSectionList by func_type
 * and package, and both read the list through the synchronized getItems.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.OutterCallBack;
import com.drarivik.cloudconfig.common.CommonConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the items of the last pull. They are parsed from the response that PullCloudConfig saved
 * in CommonConfig, loaded from there when first needed.
 */
public class CloudConfig implements OutterCallBack {

	final static String KEY_DATA = "cloud_config_data";

	private static CloudConfig mInstance;
	/**
	 * Null until the first getItems or setData call; after that it is never null again.
	 */
	private List<ConfigInfo> mItems;

	public static CloudConfig getInstance() {
		if (mInstance == null) {
			synchronized (CloudConfig.class) {
				if (mInstance == null) {
					mInstance = new CloudConfig();
				}
			}
		}
		return mInstance;
	}

	@Override
	public String getData(int func_type, String section) {
		for (ConfigInfo info : getItems()) {
			// The first matching item in response order wins, so a repeated section later in the
			// response is never returned.
			if (info.getFuncType() == func_type && TextUtils.equals(info.getSection(), section)) {
				return info.getData();
			}
		}
		return null;
	}

	@Override
	public List<ConfigInfo> getSectionList(int func_type, String pkgName) {
		List<ConfigInfo> list = new ArrayList<ConfigInfo>();
		for (ConfigInfo info : getItems()) {
			if (info.getFuncType() == func_type && TextUtils.equals(info.getPkg(), pkgName)) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Replaces the items with those of a response; a response that does not parse changes nothing.
	 */
	synchronized void setData(String response) throws JSONException {
		JSONArray array = new JSONObject(response).getJSONArray("data");
		List<ConfigInfo> items = new ArrayList<ConfigInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// optString turns a nested object into its JSON text and a missing key into an empty
			// string, but a missing func_type throws. For example,
			// {"data":[{"func_type":1,"section":"ad","data":{"n":1}}]} gives one item (1, "ad",
			// "", "{"n":1}").
			items.add(new ConfigInfo(item.getInt("func_type"), item.optString("section"),
					item.optString("pkg"), item.optString("data")));
		}
		// The list is swapped whole, never changed in place, so a caller still looping over a list
		// from an earlier getItems keeps a consistent one.
		mItems = items;
	}

	private synchronized List<ConfigInfo> getItems() {
		if (mItems == null) {
			try {
				setData(CommonConfig.getInstanse().getString(KEY_DATA, ""));
			} catch (JSONException e) {
				// With nothing saved, the empty default does not parse either; the empty list
				// stays, so the store is not read again.
				mItems = new ArrayList<ConfigInfo>();
			}
		}
		return mItems;
	}
}
