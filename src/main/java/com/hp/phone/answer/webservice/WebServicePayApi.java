/*
 * Fetches and submits payment data: card products, PayCoinWenti items, pay and consume records
 * with their counts, a student's coin entity, and new pay records. Each method lazily creates the
 * class-wide JsonDataGetApi, requests a path built from an endpoint name, a URL-encoded user and
 * skip/take where needed, and maps the JSON reply to entities through getObject. List methods
 * catch every failure and return what was collected, FindStuCoin returns null and
 * AddPayRecToServer returns an empty string on failure. The two count methods catch request errors
 * but not the parsing of the reply.
 */
package com.hp.phone.answer.webservice;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.ConsumeRec;
import com.hp.phone.answer.entity.PayCardProduct;
import com.hp.phone.answer.entity.PayCoinWenti;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class WebServicePayApi {
	static JsonDataGetApi api = null;
	/**
	 * Log tag passed to LogUtil, taken from the class's simple name.
	 */
	private static String TAG = WebServicePayApi.class.getSimpleName();
	/**
	 * The argument only supplies its runtime class for Gson; its field values are discarded.
	 */
	public static <T> T getObject(String res, T t) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		return (T) gson.fromJson(res, t.getClass());
	}
	
	public static ArrayList<PayCardProduct> CardProdeuctFindList() {
		ArrayList<PayCardProduct> result = new ArrayList<PayCardProduct>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_PAY_COST_COIN_FindList", "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				// The whole reply and then each element are logged before mapping, so a bad
				// element can be matched to its text in the log.
				LogUtil.i(TAG, "TCH_PAY_COST_COIN_FindList =  "+obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					LogUtil.i(TAG, "jarr.getString("+i+") =  "+jarr.getString(i));
					PayCardProduct cardProduct = getObject(jarr.getString(i), new PayCardProduct());
					result.add(cardProduct);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<ConsumeRec> ConsumeRecFindList(String userName,int skip,int take) {
		ArrayList<ConsumeRec> result = new ArrayList<ConsumeRec>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			// The user name is URL-encoded so it stays a single path segment even with slashes or
			// spaces; skip and take follow as plain numbers.
			String obj = api.getObject("TCH_STU_CONSU_REC_FindList/"+Uri.encode(userName)+"/"+skip+"/"+take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					ConsumeRec consumeRec = getObject(jarr.getString(i), new ConsumeRec());
					result.add(consumeRec);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int PayRecFindCount(String stu) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String result = null;
		try {
			result = api.getObject("TCH_STU_PAY_REC_FindCount/"+Uri.encode(stu), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parsing sits outside the try, so a non-numeric reply throws NumberFormatException to the
		// caller, while a failed request yields 0.
		return result != null ? Integer.parseInt(result.toString()) : 0;
	}
	
	public static ArrayList<PayRec> PayRecFindList(String userName,int skip,int take) {
		ArrayList<PayRec> result = new ArrayList<PayRec>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_STU_PAY_REC_FindList/"+Uri.encode(userName)+"/"+skip+"/"+take, "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					PayRec payrec = getObject(jarr.getString(i), new PayRec());
					result.add(payrec);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String AddPayRecToServer(PayRec payRec) {
		String s = "";
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_STU_PAY_REC_Add", gson.toJson(payRec));
			if (obj != null) {
				LogUtil.i(TAG, "obj ="+obj.toString());
				// Every double quote is stripped, so a reply of "\"abc\"" becomes abc; a null
				// reply or a failed request leaves the empty string.
				s = obj.toString().replaceAll("\"", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	

	public static StuCoin FindStuCoin(String userName) {
		StuCoin result = null;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_STU_COIN_FindEntityByStu/"+Uri.encode(userName), "");
			LogUtil.i(TAG, "TCH_STU_COIN_FindEntityByStu userName="+userName);
			// A null response throws here, the exception is caught below, and null is returned.
			LogUtil.i(TAG, "TCH_STU_COIN_FindEntityByStu return="+obj.toString());
			if (obj != null) {
				// The whole reply is one JSON object, not an array, mapped straight to StuCoin.
				result = getObject(obj.toString(), new StuCoin());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	public static int ConsumeRecFindCount(String stu) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String result = null;
		try {
			result = api.getObject("TCH_STU_CONSU_REC_FindCount/"+Uri.encode(stu), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same parsing rule as PayRecFindCount: a null reply or a request failure gives 0, and
		// non-numeric text throws.
		return result != null ? Integer.parseInt(result.toString()) : 0;
	}
	
	public static ArrayList<PayCoinWenti> PayCoinWentiFindList() {
		ArrayList<PayCoinWenti> result = new ArrayList<PayCoinWenti>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_PAY_COIN_WENTI_FindList", "");
			if (obj != null) {
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					PayCoinWenti paycoinwenti = getObject(jarr.getString(i), new PayCoinWenti());
					result.add(paycoinwenti);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
