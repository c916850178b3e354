/*
 * Reads and writes keys under the preference name userinfo by delegating to SharedPreferencesTool.
 */
package com.calrovel.live.utils;

import android.content.Context;

public class SPreferencesTool {
	private final String preferenceName;
	private static SPreferencesTool instance;
	public SPreferencesTool(){
		preferenceName = "userinfo";
	}

	/**
	 * Creates the shared instance lazily; synchronized so that concurrent first calls get the same
	 * object.
	 */
	public synchronized static SPreferencesTool getInstance() {
		if (null == instance) {
			instance = new SPreferencesTool();
		}
		return instance;
	}

	public void put(Context context,String key,Object value){
		SharedPreferencesTool.put(context, preferenceName, key,value);
	}

	public String get(Context context,String key){
		return SharedPreferencesTool.getString2(context, preferenceName, key);
	}
}
