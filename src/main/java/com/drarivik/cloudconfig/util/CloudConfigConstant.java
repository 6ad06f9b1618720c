/*
 * Holds two fixed Android package names as shared string constants.
 */
package com.drarivik.cloudconfig.util;

public class CloudConfigConstant {
	public final static String CM_PKG_EN = "com.cleanmaster.mguard";
	public final static String CM_PKG_CN = "com.cleanmaster.mguard_cn";
}
