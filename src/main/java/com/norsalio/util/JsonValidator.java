package com.norsalio.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Tells whether a text is a JSON object or array.
 */
public class JsonValidator {

	public boolean validate(String input) {
		if (input == null || input.trim().length() == 0) {
			return false;
		}
		try {
			JsonElement element = JsonParser.parseString(input);
			return element.isJsonObject() || element.isJsonArray();
		} catch (Exception e) {
			return false;
		}
	}
}
