/*
 * Fetches lookup lists from the remote service and turns each JSON array element into a Nianji or
 * Area object through Gson. Every list method lazily creates the class-wide JsonDataGetApi, asks
 * it for a named array, re-reads each element as text and passes that text through getObject. Two
 * pairs of methods hit the same endpoint and differ only in whether, and to what, they set ISFIRST
 * on each item. Failures never reach the caller: the stack trace is printed and whatever list was
 * built so far is returned.
 */
package com.hp.phone.answer.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.Area;
import com.hp.phone.answer.entity.Nianji;

import java.util.ArrayList;

import org.json.JSONArray;

public class WebServiceInfoApi {
	/**
	 * Created on the first call of any method below and then reused by all of them.
	 */
	static JsonDataGetApi api = null;

	/**
	 * Gson picks the target type from the runtime class of t, so t only serves as a type sample
	 * and its own field values are not carried into the result.
	 */
	public static <T> T getObject(String res, T t) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		return (T) gson.fromJson(res, t.getClass());
	}
	
	public static ArrayList<Nianji> getNianJi() {
		ArrayList<Nianji> result = new ArrayList<Nianji>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			// Items keep whatever ISFIRST the JSON carried, unlike getNianji, which calls the same
			// endpoint.
			JSONArray obj = api.getArray("TCH_NIANJI_FindNIANJI");
			if (obj != null) {
				// The array is copied by re-parsing its text, and each element is then fetched as
				// a JSON string so Gson can map it field by field.
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Nianji nianji = getObject(jarr.getString(i), new Nianji());
					result.add(nianji);
				}
			}
		} catch (Exception e) {
			// If the third element fails to map, the two already added are still returned.
			e.printStackTrace();
		}
		return result;
	}
	
	public static ArrayList<Nianji> getxuekeList() {
		ArrayList<Nianji> result = new ArrayList<Nianji>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			JSONArray obj = api.getArray("TCH_NIANJI_FindXUEKE");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Nianji nianji = getObject(jarr.getString(i), new Nianji());
					result.add(nianji);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static ArrayList<Area> getSheng() {
		ArrayList<Area> result = new ArrayList<Area>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			
			JSONArray obj = api.getArray("TCH_NIANJI_FindSheng");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Area area = getObject(jarr.getString(i), new Area());
					// Provinces get ISFIRST "1" while getCity tags cities "0", overriding any
					// value in the JSON.
					area.ISFIRST = "1";
					result.add(area);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<Area> getCity() {
		ArrayList<Area> result = new ArrayList<Area>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			JSONArray obj = api.getArray("TCH_USER_FindCity");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Area area = getObject(jarr.getString(i), new Area());
					area.ISFIRST = "0";
					result.add(area);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<Nianji> getNianji() {
		ArrayList<Nianji> result = new ArrayList<Nianji>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			JSONArray obj = api.getArray("TCH_NIANJI_FindNIANJI");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Nianji nianji = getObject(jarr.getString(i), new Nianji());
					// Same request as getNianJi, but each item is forced to ISFIRST "1", while
					// getSubject forces "0" on the XUEKE items.
					nianji.ISFIRST = "1";
					result.add(nianji);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<Nianji> getSubject() {
		ArrayList<Nianji> result = new ArrayList<Nianji>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			JSONArray obj = api.getArray("TCH_NIANJI_FindXUEKE");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Nianji nianji = getObject(jarr.getString(i), new Nianji());
					nianji.ISFIRST = "0";
					result.add(nianji);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
