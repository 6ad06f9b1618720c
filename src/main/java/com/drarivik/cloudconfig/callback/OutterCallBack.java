/*
 * Host-implemented source of raw config data, keyed by function type and section or package.
 */
package com.drarivik.cloudconfig.callback;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

public interface OutterCallBack {
	public String getData(int func_type,String section);
	public List<ConfigInfo> getSectionList(int func_type,String pkgName);
}
