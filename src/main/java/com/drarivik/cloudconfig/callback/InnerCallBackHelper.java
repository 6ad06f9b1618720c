/*
 * Holds one process-wide InnerCallBack in a static field and exposes its values through static
 * getters, each returning an empty string until a callback is registered, so callers never need a
 * null check on the callback.
 */
package com.drarivik.cloudconfig.callback;

public class InnerCallBackHelper {

	private static InnerCallBack sRcmdCallBack = null;
	
	/**
	 * Only the first non-null callback is kept; later calls are ignored, while passing null leaves
	 * the slot open for a later registration.
	 */
	public static void initCallBack(InnerCallBack rcmdCallBack){
		if(sRcmdCallBack == null){
			sRcmdCallBack = rcmdCallBack;
		}
	}
	
	public static String getApkVersion(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getApkVersion();
		}
		// Callers such as EnvChangeReceiver treat this empty string as "unknown" and fall back to
		// other sources.
		return "";
	}
	
	public static String getPkgName(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getPkgName();
		}
		return "";
	}
	
	public static String getLanParams(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getLanParams();
		}
		return "";
	}
	
	public static String getChannelId(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getChannelId();
		}
		return "";
	}
	
	public static String getGaid(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getGaid();
		}
		return "";
	}
	
	public static String getPicksVersion(){
		if(sRcmdCallBack != null){
			return sRcmdCallBack.getPicksVersion();
		}
		return "";
	}
	
	public static String getImei(){
	    if(sRcmdCallBack != null){
            return sRcmdCallBack.getImei();
        }
	    return "";	    
	}

}
