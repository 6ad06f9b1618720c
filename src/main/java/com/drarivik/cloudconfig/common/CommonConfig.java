/*
 * Wraps the private "cloudconfig" SharedPreferences file in a lazily created singleton, with
 * string and long accessors. The application context comes from CloudConfigEnv when the instance
 * is built, so that environment must be set up before the first getInstanse call.
 */
package com.drarivik.cloudconfig.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.init.CloudConfigEnv;

public class CommonConfig {
	/**
	 * Field initializers run before the constructor body, so this context is already set when the
	 * constructor opens the preferences file.
	 */
	private Context mContext = CloudConfigEnv.getApplicationContext();
	
	private final String NAME = "cloudconfig";
	
	private static CommonConfig mInstance;
	private SharedPreferences sp;
	public static CommonConfig getInstanse() {
		if (mInstance == null) {
			synchronized (CommonConfig.class) {
				if (mInstance == null) {
					mInstance = new CommonConfig();
				}
			}
		}
		return mInstance;
	}
	
	private CommonConfig(){
		sp = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 存字符串键值对
	 * @param key
	 * @param value
	 */
	public void putString(String key,String value){
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		// commit writes synchronously, so the value is on disk when this method returns.
		e.commit();
	}
	
	/**
	 * 获取字符串的值
	 * @param key
	 * @param defValue 默认值
	 * @return
	 */
	public String getString(String key,String defValue){
		return sp.getString(key, defValue);
	}
	
	/**
	 * 存入长整型
	 * @param key
	 * @param value
	 */
	public void putLong(String key,Long value){
		SharedPreferences.Editor e = sp.edit();
		// The Long parameter is unboxed here, so a null value throws NullPointerException.
		e.putLong(key, value);
		e.commit();
	}
	
	public long getLong(String key,long defValue){
		return sp.getLong(key, defValue);
	}
	
}
