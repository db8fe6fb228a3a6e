package com.qp.tools;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON helpers: push frames, flat objects as maps, and the cleaning of interface request text.
 */
public class JSONU {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * Push frame {"text":"<encodeUTF2 of payload>",..} to the payload object.
	 */
	public static JSONObject parsePushJson(String frame) throws JSONException {
		JSONObject jso = new JSONObject(frame);
		return new JSONObject(ATU.decodeUTF2(jso.getString("text")));
	}

	/**
	 * True when the payload has non-null nf, nt and msg.
	 */
	public static boolean verifyPushJson(JSONObject jso) {
		return jso != null && !jso.isNull("nf") && !jso.isNull("nt") && !jso.isNull("msg");
	}

	/**
	 * Flat JSON object to map; values as text, JSON null as null.
	 */
	public static HashMap<String, String> Json2Map(String json) throws JSONException {
		JSONObject jso = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator it = jso.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			map.put(key, jso.isNull(key) ? null : jso.getString(key));
		}
		return map;
	}

	public static String map2JsonStr(HashMap<String, String> map) throws JSONException {
		JSONObject jso = new JSONObject();
		for (String key : map.keySet()) {
			String value = map.get(key);
			jso.put(key, value == null ? JSONObject.NULL : value);
		}
		return jso.toString();
	}

	/**
	 * Cleans interface request text for new JSONObject(..): drops a leading run of '%' and turns
	 * "key"="value" pairs into "key":"value".
	 */
	public static String formatJsonStr(String value) {
		if (value == null) {
			return null;
		}
		String s = value.trim().replaceFirst("^%+", "");
		return s.replaceAll("(?<!\\\\)\"\\s*=", "\":");
	}
}
