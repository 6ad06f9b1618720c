/*
 * An immutable value that CloudConfig.setData builds from each element of the response's data
 * array, and that getData and getSectionList filter by func_type with section or package.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * One config item of a pull: its func_type, section and package, and data, the section's JSON
 * object as text.
 */
public class ConfigInfo {
	private final int func_type;
	private final String section;
	private final String pkg;
	private final String data;

	public ConfigInfo(int func_type, String section, String pkg, String data) {
		this.func_type = func_type;
		this.section = section;
		this.pkg = pkg;
		this.data = data;
	}

	public int getFuncType() {
		return func_type;
	}

	public String getSection() {
		return section;
	}

	public String getPkg() {
		return pkg;
	}

	public String getData() {
		return data;
	}
}
