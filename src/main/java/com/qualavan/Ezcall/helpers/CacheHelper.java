/*
 * Keeps one in-memory string cache, created lazily by Instance, with an optional expiry for each
 * key. Add stores the value and expiry in two parallel maps, and Get returns the value only until
 * the current time reaches that expiry.
 */
package com.qualavan.Ezcall.helpers;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;

public class CacheHelper {
	
	public enum CacheType {
		Balance
	};

	private HashMap<String, String> cacheValue;
	private HashMap<String, Date> cacheTime;
	private static CacheHelper instance;
	private CacheHelper() {
		cacheValue = new HashMap<String, String>();
		cacheTime = new HashMap<String, Date>();
	}
	public static CacheHelper Instance() {
		if (instance == null) {
			instance = new CacheHelper();
		}
		return instance;
	}
	
	/**
	 * Passing a null expireDate also clears any earlier expiry, so Add("k","v",d) then
	 * Add("k","v",null) leaves "v" returned forever.
	 */
	public void Add(String key, String value, Date expireDate) {
		if (cacheValue.containsKey(key)) {
			cacheValue.remove(key);
		}
		if (cacheTime.containsKey(key)) {
			cacheTime.remove(key);
		}
		cacheValue.put(key, value);
		if (expireDate != null) { cacheTime.put(key, expireDate); }
	}
	
	public String Get(String key) {
		String value = null;
		if (cacheValue.containsKey(key) == false) {
			return value;
		}
		value = cacheValue.get(key);
		if (cacheTime.containsKey(key) == false) {
			return value;
		}
		Date expireDate = cacheTime.get(key);
		Date currentDate = new Date();
		Log.d("ezcall", "current: " + currentDate);
		Log.d("ezcall", "expireDate: " + expireDate);
		
		// before is strict, so a value counts as expired from the expiry instant on; expired
		// entries stay in the maps and keep returning null.
		if (currentDate.before(expireDate)) {
			return value;
		}
		else {
			value = null;
		}
		return value;
	}
	
}
