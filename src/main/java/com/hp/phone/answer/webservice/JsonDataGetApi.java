/*
 * Builds each service URL by putting the path after the base address from server(), then fetches
 * it through the inherited GET or POST helpers. Non-empty GET bodies are parsed into a JSON object
 * or array, or returned as text. An empty or null body gives null without any parsing.
 */
package com.hp.phone.answer.webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataGetApi extends WebDataGetApi {

	private static final String EXTENSION = "/";

	/** Base URL of the web service; the system property wenba.server points it at another server. */
	private static String server() {
		return System.getProperty("wenba.server", "http://onlineqa.example/MobiMain.svc/");
	}

	/**
	 * Holds the raw body of the latest GET. Each getObject, getString or getArray call overwrites
	 * it, so calls on one instance share it.
	 */
	String jsonText = "";

	public JSONObject getObject(String path) throws JSONException, Exception {
		jsonText = getRequest(server() + path);
		return jsonText != null && !jsonText.equals("") ? new JSONObject(
				jsonText) : null;
	}

	public String getString(String path) throws JSONException, Exception {
		jsonText = getRequest(server() + path);
		return jsonText != null && !jsonText.equals("") ? jsonText : null;
	}

	/**
	 * get the json array
	 */
	public JSONArray getArray(String path) throws JSONException, Exception {
		jsonText = getRequest(server() + path);
		return jsonText != null && !jsonText.equals("") ? new JSONArray(
				jsonText) : null;
	}

	/**
	 * Posts the json body to the given service method and returns the raw response.
	 */
	public String getObject(String path, String strJson) throws JSONException,
			Exception {
		// Unlike the GET methods, this returns the body unparsed and leaves jsonText untouched;
		// null means the POST failed or got a non-OK status.
		return getRequestPost(server() + path, strJson);

	}

}
