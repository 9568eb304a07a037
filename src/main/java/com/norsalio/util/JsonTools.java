package com.norsalio.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

	public static Map<String, Object> parseJSON(String jsonString)
			throws JSONException {

		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject dataJson = new JSONObject(jsonString);
		// Read outside the try, so bad JSON or a missing "rooms" key throws to the caller.
		JSONArray dataJsonArr = dataJson.getJSONArray("rooms");
		try {

			// Each room overwrites the same two keys, so the map holds the last room only; an
			// empty array gives an empty map. A room lacking either key ends the loop before it
			// writes, so both keys still come from the room before it.
			for (int i = 0; i < dataJsonArr.length(); i++) {
				JSONObject oj = (JSONObject) dataJsonArr.opt(i);
				String room_name = oj.getString("room_name");

				map.put("room_id", oj.getString("room_id"));
				map.put("room_name", room_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 该方法用来从json中解析数据
	 */
	
	public static String[] JSONtoString(String jsonString)
	{
		// Stays null if parsing fails; otherwise holds {ret, result.uid}.
		String[] aa = null;
		try {
			JSONObject dataJson = new JSONObject(jsonString);
			String res=dataJson.getString("ret");
			
			String result =dataJson.getJSONObject("result").getString("uid");
			aa = new String[]{res,result};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aa;
	}
}
