package com.prilazo.cache;

import java.util.Hashtable;

/**
 * In-memory cache of items, keyed by a handle and an id, kept for the life of the application.
 */
public class CacheManager {
	private static Hashtable items = new Hashtable();

	public static Object getItem(String handle, int id) {
		return items.get(handle + ":" + id);
	}

	public static void setItem(String handle, int id, Object item) {
		items.put(handle + ":" + id, item);
	}
}
