/*
 * Wraps the chat message endpoints: count, update check, status reset, add, paged list and delete.
 * Each method lazily creates the shared JsonDataGetApi and builds a path from an endpoint name
 * plus URL-encoded arguments; only MSG_Add sends a body, the Gson form of the message. Most
 * methods pass exceptions to the caller, while MSG_FindList catches them and returns a possibly
 * partial list.
 */
package com.hp.phone.answer.webservice;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.ChatMsgEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WebServiceMsgApi {
	static JsonDataGetApi api = null;

	public static <T> T getObject(String res, T t) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		return (T) gson.fromJson(res, t.getClass());
	}

	public static int FindChatMsgCount(String user) throws JSONException, Exception {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String obj = api.getObject("TCH_MUTUAL_MSG_FindCount/"+Uri.encode(user), "");
		// A null reply counts as 0; a non-numeric reply throws NumberFormatException to the
		// caller.
		return obj != null ? Integer.parseInt(obj.toString()) : 0;
	}
	
	public static boolean IsChatMsgUpdata(String user) throws JSONException, Exception {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String obj = api.getObject("TCH_MUTUAL_MSG_ISUPDATE/"+Uri.encode(user), "");
		// Only the exact reply text true gives true; null or anything else gives false.
		return obj != null&&obj.toString().equals("true");
	}

	public static boolean CancelMsgUpdataState(String user) throws JSONException, Exception {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String obj = api.getObject("TCH_MUTUAL_MSG_SETSTATUS/"+Uri.encode(user), "");
		return obj != null&&obj.toString().equals("true");
	}

	public static boolean MSG_Add(ChatMsgEntity message) throws JSONException, Exception {
		boolean result = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		String obj = api.getObject("TCH_MUTUAL_MSG_Add", gson.toJson(message));
		// Success means any non-empty reply; its content is not checked.
		result = obj != null && obj.length() != 0;
		return result;
	}
	
	public static ArrayList<ChatMsgEntity> MSG_FindList(String user,int skip,int take) {
		ArrayList<ChatMsgEntity> result = new ArrayList<ChatMsgEntity>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_MUTUAL_MSG_FindList/"+Uri.encode(user)+"/"+skip+"/"+take, "");
			if (obj != null&&obj.toString().length()!=0) {
				
				JSONArray jarr = new JSONArray(obj.toString());
				// messages are added in reverse of the server's order
				for (int i = 0; i < jarr.length(); i++) {
					// With three items a, b, c from the server, i = 0 reads index 2, so the list
					// becomes c, b, a.
					ChatMsgEntity msg = getObject(jarr.getString(jarr.length()-1-i), new ChatMsgEntity());
					// Messages whose UNAME matches user get type false and all others true; a null
					// UNAME throws and ends the loop, keeping the list built so far.
					if(msg.UNAME.equals(user)){
						msg.setMsgType(false);
					}else{
						msg.setMsgType(true);
					}
					result.add(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean MSG_Delete(String Msg_GUID_id) throws JSONException, Exception {
		boolean result = true;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		// True whenever a non-null reply arrives, whatever it says.
		result = api.getObject("TCH_MUTUAL_MSG_DEL/"+Msg_GUID_id, "") != null;
		return result;
	}
	
}
