/*
 * Keeps a process-wide registry that maps names to listener objects in one static HashMap. Every
 * public method is synchronized on the class, so register, lookup, unregister and clear calls from
 * different threads do not interleave. Registering a name that already exists replaces the earlier
 * object.
 */
package com.alipay.mobile.artvc.utilities;

import com.alipay.mobile.artvc.log.Log;

import java.util.HashMap;

public class ListenerManager {

	public static final String TAG = "ListenerManager";
	
	private static HashMap<String, Object> listenerMap = new HashMap<String, Object>();

	public static synchronized void clear() {
		Log.I(TAG, "clear");
		listenerMap.clear();
	}
	
	public static synchronized boolean contains(String name) {
		return listenerMap.containsKey(name);
	}
	
	public static synchronized void registListenerByName(String name, Object obj) {
		Log.I(TAG, "registListenerWithName name=" + name + " listener=" + obj);
		// A null name or a null object is logged with a stack trace and is not stored.
		if (assertForExit(name != null && obj != null)) return;
		
		listenerMap.put(name, obj);
	}
	
	public static synchronized boolean unregistListenerByName(String name) {
		Log.I(TAG, "unregistListenerByName name=" + name);
		if(listenerMap.containsKey(name)) {
			listenerMap.remove(name);
			Log.I(TAG, "unregistListenerByName true");
			return true;
		} else {
			Log.I(TAG, "unregistListenerByName false");
			return false;
		}
	}
	
	public static synchronized Object getListenerByName(String name) {
		return listenerMap.get(name);
	}

	/**
	 * Returns true when the condition fails, which tells the caller to return early; no exception
	 * is thrown.
	 */
	private static boolean assertForExit(boolean isTrue) {
		if(!isTrue) {
			Log.E(TAG, "assertForExit fail");
			new Throwable().printStackTrace();
			return true;
		}
		return false;
	}
	
	
}
