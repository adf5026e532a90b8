/*
 * Wraps one shared Gson instance for JSON-to-object conversion and back, turning parse errors into
 * null.
 */
package com.belvotia.util;

import com.google.gson.Gson;

public class JsonUtils {
	private static final Gson gson = new Gson();

	/** Null for empty or malformed JSON. */
	public static <T> T object(String json, Class<T> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
