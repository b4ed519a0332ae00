/*
 * Static wrappers that turn app calls into requests on a shared JsonDataGetApi. Each request is a
 * path (an endpoint name plus slash-separated arguments) and a body (Gson JSON of an entity or
 * list, or ""). The reply string is mapped back into app types: JSON arrays become entity lists,
 * and status replies become booleans or trimmed strings. Every method catches its own exceptions
 * and falls back to false, "" or the list built so far, so callers never see a throw. The only
 * shared state is the lazily created api instance.
 */
package com.hp.phone.answer.webservice;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.answer.entity.Circle;
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.Collect;
import com.hp.phone.answer.entity.CreditsToGoods;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.SwitchInfo;
import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.answer.entity.Teacher;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless facade: all members are static and any method can be called in any order, since each
 * one creates the api client first if needed.
 */
public class WebServiceQusApi {

	/**
	 * Shared by every method. It is created on the first call that finds it null and reused by
	 * later calls.
	 */
	static JsonDataGetApi api = null;
	/**
	 * Log tag for LogUtil calls. SwitchGoods_byUser and getAnswerCount log under the literal "TAG"
	 * instead.
	 */
	static private String TAG = WebServiceQusApi.class.getSimpleName();

	/**
	 * Parses one JSON text into the runtime class of the sample t; only t's class is used, never
	 * its field values. For example, getObject(jarr.getString(i), new Wenti()) returns a new Wenti
	 * filled from that element's text. A JSON text of null makes Gson return null, which the chase
	 * handling below checks for.
	 */
	public static <T> T getObject(String res, T t) {
		GsonBuilder gsonb = new GsonBuilder();

		Gson gson = gsonb.create();
		return (T) gson.fromJson(res, t.getClass());
	}

	/**
	 * Requests an endpoint keyed by user name and returns the reply as text. The exact reply
	 * "1001" is turned into "", as is any exception.
	 */
	public static String FindCurrenDayIsSubByFlat(String UserName) {
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject(
					"TCH_WENTI_FindCurrenDayIsSubByFlat/" + UserName, "");

			String value = "";
			// A null reply leaves value as "", so the result is "" rather than null.
			if (obj != null) {
				value = obj.toString();
				if (value.equals("1001"))
					value = "";
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Same flow as FindCurrenDayIsSubByFlat, with appInfo added as a second path segment after the
	 * user name.
	 */
	public static String FindCurrenDayIsSubByFlat2(String UserName, String appInfo) {
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_WENTI_FindCurrenDayIsSubByFlat2/"
					+ UserName + "/" + appInfo, "");

			String value = "";
			if (obj != null) {
				value = obj.toString();
				if (value.equals("1001"))
					value = "";
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Success only means a non-null reply that passes the empty check. The reply content is logged
	 * but not parsed.
	 */
	public static boolean CancelCollectToServer(String user, String QusId) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();

		try {
			// The user name goes through Uri.encode so characters such as '/' or spaces stay
			// inside one path segment. QusId is appended raw.
			String obj = api.getObject("TCH_COLLECT_Del2" + "/" + Uri.encode(user) + "/"
					+ QusId, "");
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				if (obj != "") {
					success = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Sends the whole Collect as a Gson JSON body to the add endpoint, then reads the reply the
	 * same way as CancelCollectToServer.
	 */
	public static boolean AddCollectToServer(Collect collect) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_COLLECT_Add", gson.toJson(collect));
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				if (obj != "")
					success = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns the reply text unchanged, with no code mapping. The result is "" for a null reply or
	 * an exception.
	 */
	public static String FindCollectFromServer(String userName, String weitiId) {
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_COLLECT_FindIsCollect/" + Uri.encode(userName)
					+ "/" + weitiId, "");
			String value = "";
			if (obj != null) {
				value = obj.toString();

			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Success needs the reply, with all double quotes removed, to equal "1000". So both 1000 and
	 * "1000" count, and any other text gives false.
	 */
	public static boolean addQuestionPingjia(String questionId, String QusValue) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("MOBI_WENTI_PingJia/" + questionId + "/"
					+ QusValue, "");
			if (obj != null && obj.toString().replaceAll("\"", "").equals("1000"))
					success = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Uses the same "1000" test as addQuestionPingjia, with the question id as the only path
	 * argument.
	 */
	public static boolean DeleteQuestionByID(String questionId) {
		boolean success = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("MOBI_WENTI_DelById/" + questionId, "");
			if (obj != null && obj.toString().replaceAll("\"", "").equals("1000"))
					success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Both ids go into the path in the order stuGuid then guid. The result is true only for a
	 * "1000" reply once quotes are stripped.
	 */
	public static boolean DeleteCircleByID(String stuGuid, String guid) {
		boolean success = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_CIRCLE_DelById/" + stuGuid + "/"
					+ guid, "");
			if (obj != null && obj.toString().replaceAll("\"", "").equals("1000"))
				success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Phone-variant twin of FindCurrenDayIsSubByFlat. The reply text is returned, with exactly
	 * "1001" mapped to "".
	 */
	public static String FindCurrenDayIsSubByPhone(String UserName) {
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject(
					"TCH_WENTI_FindCurrenDayIsSubByPhone/" + UserName, "");

			String value = "";
			if (obj != null) {
				value = obj.toString();
				if (value.equals("1001"))
					value = "";
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * The check here is looser than the "1000" checks: any non-null reply other than the exact
	 * text "false" counts as success, including "".
	 */
	public static boolean AddQuestionToServer(Wenti wenti) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_WENTI_ADD", gson.toJson(wenti));
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				if (!obj.toString().equals("false"))
					success = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Posts the question the same way as AddQuestionToServer but to a different endpoint, and
	 * hands the reply text back for the caller to interpret instead of reducing it to a boolean.
	 */
	public static String AddQuestionToServerForCost(Wenti wenti) {
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_WENTI_ADD2", gson.toJson(wenti));
			String value = "";
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				// Strips every double quote. For example, a reply of "\"abc\"" comes back as abc.
				value = obj.toString().replaceAll("\"", "");
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Same shape as AddQuestionToServerForCost against a third add endpoint. It returns the reply
	 * with quotes removed, or "" on null or an exception.
	 */
	public static String AddORCQuestionToServer(Wenti wenti) {
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_WENTI_ADD3", gson.toJson(wenti));
			String value = "";
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				value = obj.toString().replaceAll("\"", "");
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Gson turns buffer into a quoted JSON string literal, which is sent as the body. strType
	 * selects the path segment.
	 */
	public static String UpLoadFile(String buffer, String strType) {
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("UpLoadFilePad/" + strType,
					gson.toJson(buffer));
			if (obj != null) {
				// Removes quotes first, then every backslash. For example, "\"a\\/b\"" becomes
				// a/b. A null reply skips this block and falls through to "".
				String value = obj.toString().replaceAll("\"", "")
						.replaceAll("\\\\", "");
				// The code 1001 is checked only after cleaning, so both 1001 and "1001" become "".
				if (value.equals("1001"))
					value = "";
				return value;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike the "1000" checks above, this compares the raw reply with its quotes kept. Only the
	 * exact texts "1000" and "1002", each wrapped in double quotes, give true.
	 */
	public static boolean pushQuestionByGuid(String guid) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		try {
			LogUtil.i(TAG, "pushQuestionByGuid guid = " + guid);
			String obj = api.getObject("TCH_WENTI_PUSHDAAN_BY_GUID/" + guid,
					"");

			LogUtil.i(TAG, "pushQuestionByGuid return = " + obj.toString());
			if (obj != null) {
				String responseStr = obj.toString();
				 
				LogUtil.i(TAG, " pushQuestionByGuid = " + responseStr); 
				if (responseStr.equals("\"1000\"") || responseStr.equals("\"1002\"")) {
					success = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Fetches one page of a user's questions, with skip and take in the path and the expands list
	 * as a JSON body. Each array element becomes a WentiAndDaan, and a chase is attached when the
	 * element carries a usable D_Mobi_Chase value. An empty reply returns the empty list. If
	 * parsing fails partway, the items added before the failure are still returned.
	 */
	public static ArrayList<WentiAndDaan> getWenTiAndDaan(String TiWenRen,
			int skip, int take, ArrayList<Expand> expands) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		LogUtil.i(TAG, "getWenTiAndDaan skip=" + skip + " take=" + take
				+ " tiwenren=" + TiWenRen);
		try {
			// The user name is URL-encoded here; skip and take are plain ints. For example,
			// skip=20 and take=10 request the third page of ten.
			String obj = api.getObject("MOBI_WENTI_FindListByUser/" + Uri.encode(TiWenRen)
					+ "/" + skip + "/" + take, gson.toJson(expands));

			LogUtil.i(TAG, "getWenTiAndDaan obj = " + obj
					+ " obj.toString() = " + obj.toString());
			// An empty reply body is treated as "no items" instead of being handed to JSONArray,
			// which would throw on "".
			if (obj != null && obj.toString().length() != 0) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					// getString on an object element gives that object's JSON text, which Gson
					// then maps into a Wenti.
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());

					// 获取追问信息
					Object obj1 = jarr.getJSONObject(i).get("D_Mobi_Chase");
					// The chase is parsed only when the nested value is non-empty and not the
					// quoted text "null". Otherwise chase stays unset on this item.
					if (obj1 != null && obj1.toString().length() != 0
							&& !obj1.equals("\"null\"")) {
						Chase info = getObject(obj1.toString(), new Chase());
						if (info != null) {
							wentiAndDaan.chase = getObject(obj1.toString(),
									new Chase());
						}
					}

					result.add(wentiAndDaan);
				}

				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the Chase as JSON. Like AddQuestionToServer, any non-null reply other than exactly
	 * "false" counts as success.
	 */
	public static boolean addChaseToServer(Chase chase) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("MOBI_WENTI_Chase_ADD",
					gson.toJson(chase));
			if (obj != null) {
				LogUtil.i(TAG, "obj =" + obj.toString());
				if (!obj.toString().equals("false"))
					success = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Always returns a WentiAndDaan, never null. If the reply is empty or parsing fails, wenti and
	 * chase keep whatever the new object holds by default.
	 */
	public static WentiAndDaan getWentiByID(String WentiGui_id) {
		WentiAndDaan result = new WentiAndDaan();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject(
					"MOBI_WENTI_FindEntityByGuid/" + WentiGui_id, "");
			if (obj != null && obj.toString().length() != 0) {
				// The same reply text is parsed twice: once by Gson into the Wenti, and once by
				// JSONObject to reach the nested D_Mobi_Chase field.
				result.wenti = getObject(obj.toString(), new Wenti());

				LogUtil.i(TAG, "obj.toString()" + obj.toString());
				JSONObject jsonObject = new JSONObject(obj.toString());
				Object obj1 = jsonObject.get("D_Mobi_Chase");
				// Same chase filter as the list methods. The parsed Chase is assigned only when
				// Gson returned a non-null object.
				if (obj1 != null && obj1.toString().length() != 0
						&& !obj1.equals("\"null\"")) {
					Chase info = getObject(obj1.toString(), new Chase());
					if (info != null)
						result.chase = info;
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the user's collected questions page by page and builds the same WentiAndDaan items as
	 * getWenTiAndDaan. A null reply returns the empty list.
	 */
	public static ArrayList<WentiAndDaan> FindCollectByUserName(String userName,
			int skip, int take, ArrayList<Expand> expands) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_COLLECT_FindListBySql2/" + Uri.encode(userName)
					+ "/" + skip + "/" + take, gson.toJson(expands));
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());
					// Every question from this listing gets IsCollect set to 1, whatever the
					// server put in that field.
					wentiAndDaan.wenti.IsCollect = 1;
					// 获取追问信息
					Object obj1 = jarr.getJSONObject(i).get("D_Mobi_Chase");
					if (obj1 != null && obj1.toString().length() != 0
							&& !obj1.equals("\"null\"")) {
						Chase info = getObject(obj1.toString(), new Chase());
						if (info != null) {
							wentiAndDaan.chase = getObject(obj1.toString(),
									new Chase());
						}
					}

					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps each array element to a Teacher. The result holds the items parsed before any failure,
	 * or none if the reply is null.
	 */
	public static ArrayList<Teacher> FindTacherList(int skip, int take) {
		ArrayList<Teacher> result = new ArrayList<Teacher>();
		if (api == null)
			api = new JsonDataGetApi();

		try {
			String obj = api.getObject("TCH_TEACHER_FindListBySql/" + skip
					+ "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Teacher teacher = getObject(jarr.getString(i),
							new Teacher());
					result.add(teacher);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Grade-keyed listing that sends the expands list as the body and also reads D_Mobi_Chase on
	 * each element.
	 */
	public static ArrayList<WentiAndDaan> FindJingCaiByNianJi(String nianjiId,
			int skip, int take, ArrayList<Expand> expands) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("MOBI_WENTI_FindJingCaiByNianJi" + "/"
					+ nianjiId + "/" + skip + "/" + take, gson.toJson(expands));
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());

					// 获取追问信息
					Object obj1 = jarr.getJSONObject(i).get("D_Mobi_Chase");
					if (obj1 != null && obj1.toString().length() != 0
							&& !obj1.equals("\"null\"")) {
						Chase info = getObject(obj1.toString(), new Chase());
						if (info != null) {
							wentiAndDaan.chase = getObject(obj1.toString(),
									new Chase());
						}
					}

					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Overload that adds userId to the path, sends an empty body and uses a different endpoint. It
	 * fills only wenti, never chase.
	 */
	public static ArrayList<WentiAndDaan> FindJingCaiByNianJi(String userId,
			String nianjiId, int skip, int take) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("MOBI_WENTI_FindJingCaiByNianJi2" + "/"
					+ userId + "/" + nianjiId + "/" + skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());
					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Knowledge-point listing with an empty body. It fills only wenti on each item.
	 */
	public static ArrayList<WentiAndDaan> FindListCaiByZhiShiDian(
			String zhishidianId, int skip, int take) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();

		try {
			String obj = api.getObject("MOBI_WENTI_FindListCaiByZhiShiDian/"
					+ zhishidianId + "/" + skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());
					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as the overload above but with userid as an extra leading path segment and a different
	 * endpoint.
	 */
	public static ArrayList<WentiAndDaan> FindListCaiByZhiShiDian(
			String userid, String zhishidianId, int skip, int take) {
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();

		try {
			String obj = api.getObject("MOBI_WENTI_FindListCaiByZhiShiDian2/"
					+ userid + "/" + zhishidianId + "/" + skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());
					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the reply as an int. A non-numeric reply makes parseInt throw, which is caught, so
	 * the result is 0 as for any other failure.
	 */
	public static int getQuestionCountByUser(String TiWenRen) {
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("MOBI_WENTI_FindListCountByUser/"
					+ TiWenRen, "");
			String reply = obj.toString();
			if (obj != null)
				return Integer.parseInt(reply);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	// 获取90天前的数据
	public static ArrayList<WentiAndDaan> getWenTiAndDaan_before90days(
			String tiWenRen, int skip, int take, ArrayList<Expand> expands) {
		// Fetches a page from the 90-day endpoint. For each answered question it makes one more
		// request for that question's chase list with skip 0 and take 1. A page of n answered
		// questions therefore costs n+1 requests in total.
		ArrayList<WentiAndDaan> result = new ArrayList<WentiAndDaan>();
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		LogUtil.i(TAG, "getWenTiAndDaan skip=" + skip + " take=" + take
				+ " tiwenren=" + tiWenRen);
		try {
			String obj = api.getObject("MOBI_WENTI_FindListByUser_90Day/"
					+ tiWenRen + "/" + skip + "/" + take, gson.toJson(expands));

			LogUtil.i(TAG, "getWenTiAndDaan obj = " + obj
					+ " obj.toString() = " + obj.toString());
			if (obj != null && obj.toString().length() != 0) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					WentiAndDaan wentiAndDaan = new WentiAndDaan();
					wentiAndDaan.wenti = getObject(jarr.getString(i),
							new Wenti());
					// Only questions whose STATE equals Dictionary.STATE_ANSWERED trigger the
					// extra chase request. All others are added without a chase.
					if (wentiAndDaan.wenti.STATE == Dictionary.STATE_ANSWERED) {
						String obj1 = api.getObject(
								"MOBI_WENTI_FindChaseListByGuid/"
										+ wentiAndDaan.wenti.GUID_ID + "/0/1",
								"");
						if (obj1 != null && obj1.toString().length() != 0) {
							JSONArray jarr2 = new JSONArray(obj1.toString());
							// optString(0, "{}") covers an empty chase array. The item then gets a
							// Chase parsed from an empty object instead of staying unset.
							wentiAndDaan.chase = getObject(jarr2.optString(0, "{}"),
									new Chase());
						}
					}

					result.add(wentiAndDaan);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 根据积分获取商品列表
	public static ArrayList<CreditsToGoods> GetGoodsListForCredits(
			String scope) {
		// Lists goods for the given scope. An empty reply returns the empty list rather than being
		// passed to JSONArray.
		ArrayList<CreditsToGoods> result = new ArrayList<CreditsToGoods>();
		if (api == null)
			api = new JsonDataGetApi();

		try {
			String obj = api.getObject("TCH_CREDIT_STORE_FindList/" + scope, "");
			if (obj != null && obj.toString().length() != 0) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CreditsToGoods creditsToGoods = getObject(
							jarr.getString(i), new CreditsToGoods());
					result.add(creditsToGoods);
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 兑换商品
	public static String SwitchGoods_byUser(SwitchInfo switchInfo) {
		// Posts the SwitchInfo as JSON and returns the reply with all quotes and backslashes
		// removed, or "" on a null reply or an exception.
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_CREDIT_STORE_Exchange",
					gson.toJson(switchInfo));
			if (obj != null) {
				String reply = obj.toString();
				Log.i("TAG", "SwitchGoods_byUser:" + reply);
				return reply.replaceAll("\"", "").replaceAll("\\\\", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	// 兑换记录 CreditsConsumeRecFindList

	public static ArrayList<SwitchRecorder> CreditsConsumeRecFindList(
			String guid, String skip, String take) {
		// skip and take arrive as strings and go into the path unchanged after guid. Both the
		// JSONException handler and the general handler print the error and return what was parsed
		// so far.
		ArrayList<SwitchRecorder> result = new ArrayList<SwitchRecorder>();
		if (api == null)
			api = new JsonDataGetApi();

		try {

			String obj = api.getObject(
					"TCH_STU_CREDIT_STORE_REC_FindListByStu/" + guid + "/"
							+ skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					SwitchRecorder switchRecorder = getObject(
							jarr.getString(i), new SwitchRecorder());
					result.add(switchRecorder);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取服务器上的活动数据
	public static List<CampaigInfo> getCampaigInfoToService(int type,
			String guidId, int count) {
		// The int type and count go into the path around guidId. Each array element is mapped to a
		// CampaigInfo.
		ArrayList<CampaigInfo> result = new ArrayList<CampaigInfo>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_ACTIVITY_FindListByLimit2/" + type
					+ "/" + guidId + "/" + count, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CampaigInfo info = getObject(jarr.getString(i),
							new CampaigInfo());
					result.add(info);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 提交答卷并领取积分接口
	public static String GetCampaignReplyState(CampaigReply reply) {
		// Posts the reply as JSON and unwraps the answer: all backslashes are removed, then the
		// first and last characters are dropped. For example, "{\"a\":1}" with its outer quotes
		// becomes {"a":1}. A one-character reply makes substring throw, which is caught, so the
		// result is "".
		if (api == null)
			api = new JsonDataGetApi();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_ACTIVITY_BACK_Add",
					gson.toJson(reply));
			if (obj != null && obj.toString().length() != 0) {
				String ret = obj.toString().replace("\\", "");
				ret = ret.substring(1, ret.length() - 1);
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	// 获取提交记录
	public static List<CampaigReply> getCampaigReplyList(String campaignGuid,
			String skip, String take) {
		// The campaign guid, skip and take go into the path. Each element becomes a CampaigReply,
		// in the order the server returned them.
		ArrayList<CampaigReply> result = new ArrayList<CampaigReply>();
		if (api == null)
			api = new JsonDataGetApi();
		try {

			String obj = api.getObject("TCH_ACTIVITY_BACK_FindListByGuid/"
					+ campaignGuid + "/" + skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CampaigReply reply = getObject(jarr.getString(i),
							new CampaigReply());
					result.add(reply);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Targets a different delete endpoint than DeleteQuestionByID but uses the same quote-stripped
	 * "1000" success test.
	 */
	public static boolean DeleteQuestionByID_before90days(String questionId) {
		boolean success = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("MOBI_WENTI_DelById_ByBack/"
					+ questionId, "");
			if (obj != null
					&& obj.toString().replaceAll("\"", "").equals("1000"))
				success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Applies the same unwrapping as GetCampaignReplyState to a GET-style reply keyed by stuGuid:
	 * backslashes are removed, then the outer pair of characters is trimmed.
	 */
	public static String getAnswerCount(String stuGuid) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject(
					"TCH_STU_Credit_RULE_Answer_DaanBack/" + stuGuid, "");

			if (obj != null && obj.toString().length() != 0) {
				String ret = obj.toString();
				 
				Log.i("TAG", "ret  :" + ret);
				ret = ret.replace("\\", "");
				ret = ret.substring(1, ret.length() - 1);
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * GUID_ID comes before stuGUID_ID in the path. The result is true only for a reply equal to
	 * "1000" after quotes are removed.
	 */
	public static boolean DeleteHelpWenTiByID(String GUID_ID, String stuGUID_ID) {
		boolean success = false;
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_ANSWER_DeleteEntityById/" + GUID_ID
					+ "/" + stuGUID_ID, "");
			if (obj != null
					&& obj.toString().replaceAll("\"", "").equals("1000"))
				success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Fetches one page of circles with skip and take as path strings and maps each element to a
	 * Circle.
	 */
	public static ArrayList<Circle> GetCircleList(String skip, String take) {
		ArrayList<Circle> result = new ArrayList<Circle>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_CIRCLE_CLASS_FindListByAll" + "/" + skip + "/"
					+ take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					Circle circle = getObject(jarr.getString(i),
							new Circle());
					result.add(circle);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts the topic as JSON. Success needs the quote-stripped reply to equal "1000".
	 */
	public static boolean AddCircleTopic(CircleTopic newTopic) {
		boolean success = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_CIRCLE_Add", gson.toJson(newTopic));
			if (obj != null
					&& obj.toString().replaceAll("\"", "").equals("1000"))
				success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * guid, type, skip and take are joined with '/' in that order. The elements map to
	 * CircleTopic.
	 */
	public static ArrayList<CircleTopic> GetCircleList_byBanKuai(String guid,
			String type, String skip, String take) {
		ArrayList<CircleTopic> result = new ArrayList<CircleTopic>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_CIRCLE_FindListByAll" + "/" + guid + "/" + type + "/"
					+ skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CircleTopic topic = getObject(jarr.getString(i),
							new CircleTopic());
					result.add(topic);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Like GetCircleList_byBanKuai with stu_guid added in front. The elements are also mapped to
	 * CircleTopic.
	 */
	public static ArrayList<CircleTopic> GetCircleList_byUser(String stu_guid,String circle_guid,String type,String skip,String take) {
		ArrayList<CircleTopic> result = new ArrayList<CircleTopic>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_CIRCLE_FindListByUser" + "/" + stu_guid + "/" + circle_guid + "/" + type + "/"
					+ skip + "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CircleTopic topic = getObject(jarr.getString(i),
							new CircleTopic());
					result.add(topic);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reply listing for a user, which the code still maps into CircleTopic objects rather than
	 * CircleReply. The path order is stu_guid, circle_guid, type, skip, take.
	 */
	public static ArrayList<CircleTopic> GetCircleTopicRepaly_byUser(
			String stu_guid, String circle_guid, String type, String skip,
			String take) {
		ArrayList<CircleTopic> result = new ArrayList<CircleTopic>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_CIRCLE_BACK_FindListByUser" + "/"
					+ stu_guid + "/" + circle_guid + "/" + type + "/" + skip
					+ "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CircleTopic topic = getObject(jarr.getString(i),
							new CircleTopic());
					result.add(topic);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts the CircleReply as JSON. It returns true only when the reply, with quotes removed, is
	 * "1000".
	 */
	public static boolean AddRepaly_CircleTopic(CircleReply circleReply) {
		boolean success = false;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_CIRCLE_BACK_Add", gson.toJson(circleReply));
			if (obj != null
					&& obj.toString().replaceAll("\"", "").equals("1000"))
				success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}
	
	public static ArrayList<CircleReply> GetCircleTopicRepaly_byTopic(
			String circle_guid, String skip, String take) {
		// Pages through the replies of one circle topic. Each element becomes a CircleReply, and
		// items parsed before any failure are kept in the returned list.
		ArrayList<CircleReply> result = new ArrayList<CircleReply>();
		if (api == null)
			api = new JsonDataGetApi();
		try {
			String obj = api.getObject("TCH_CIRCLE_BACK_FindListByAll" + "/"
					+ circle_guid + "/" + skip
					+ "/" + take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					CircleReply reply = getObject(jarr.getString(i),
							new CircleReply());
					result.add(reply);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
