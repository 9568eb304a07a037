package com.norsalio.util;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Parses a JSON object into maps: numbers come back as Double, true/false as Boolean, objects as
 * Map<String,Object>, arrays as List and null as null.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static Map<String, Object> parseData(String json) {
		return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}
}
