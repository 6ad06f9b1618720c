/*
 * Host-supplied source of app and device strings such as APK version, package name, channel and
 * IMEI.
 */
package com.drarivik.cloudconfig.callback;

public interface InnerCallBack {
    public String getApkVersion();
    public String getPkgName();
    public String getLanParams();
    public String getChannelId();
    public String getGaid();
    public String getPicksVersion();
    public String getImei();
}
