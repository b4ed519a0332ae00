/*
 * Static entry point the app uses for server calls: most methods pass their arguments straight to
 * WebServiceInfoApi, WebServiceQusApi, WebServiceUserApi, WebServiceMsgApi or WebServicePayApi and
 * return whatever those return. The notification, feedback, search and help-question (TCH_ANSWER)
 * methods instead call the server themselves through the shared JsonDataGetApi in the static
 * field, building a path from an endpoint name plus slash-separated arguments and sending a
 * Gson-serialized body or an empty string. Array replies are turned into objects one element at a
 * time through getObject. These direct methods catch exceptions and print them, then fall back to
 * an empty list, an empty string, null, false or 0 depending on the method.
 */
package com.hp.phone.answer.webservice;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.Area;
import com.hp.phone.answer.entity.Backinfo;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.CampaigReply;
import com.hp.phone.answer.entity.Chase;
import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.answer.entity.Circle;
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.Collect;
import com.hp.phone.answer.entity.ConsumeRec;
import com.hp.phone.answer.entity.CreditTaskInfo;
import com.hp.phone.answer.entity.CreditsToGoods;
import com.hp.phone.answer.entity.Expand;
import com.hp.phone.answer.entity.HelpDaAn;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.NotifyMessage;
import com.hp.phone.answer.entity.PayCardProduct;
import com.hp.phone.answer.entity.PayCoinWenti;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.entity.Search_WENTI;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.entity.SwitchInfo;
import com.hp.phone.answer.entity.SwitchRecorder;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.Teacher;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebServiceByRest {
	/**
	 * Null until the first direct-call method runs, which creates it; every later call in any of
	 * those methods reuses that one instance.
	 */
	static JsonDataGetApi api = null;

	/**
	 * Converts one JSON text into an object of t's runtime class, so t is only a type sample
	 * (callers pass a fresh empty instance) and its own fields are ignored; the cast is unchecked,
	 * and a new Gson is built on each call.
	 */
	public static <T> T getObject(String res, T t) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		return (T) gson.fromJson(res, t.getClass());
	}

	/**
	 * Calls WebServiceInfoApi.getNianji, while getNianji below calls WebServiceInfoApi.getNianJi,
	 * so the two similarly named wrappers reach different methods.
	 */
	public static ArrayList<Nianji> getNianJi() {
		return WebServiceInfoApi.getNianji();
	}

	public static ArrayList<Nianji> getxuekeList() {
		return WebServiceInfoApi.getxuekeList();
	}

	public static ArrayList<Area> getSheng() {
		return WebServiceInfoApi.getSheng();
	}

	public static ArrayList<Area> getCity() {
		return WebServiceInfoApi.getCity();
	}

	public static ArrayList<Nianji> getNianji() {
		return WebServiceInfoApi.getNianJi();
	}

	public static ArrayList<Nianji> getSubject() {
		return WebServiceInfoApi.getSubject();
	}

	public static boolean pushQuestionByGuid(String guid) {
		return WebServiceQusApi.pushQuestionByGuid(guid);
	}

	/**
	 * The expands list is handed on unchanged; skip and take page through the asker's questions,
	 * as in the other skip/take wrappers.
	 */
	public static ArrayList<WentiAndDaan> getWenTiAndDaan(String TiWenRen, int skip, int take, ArrayList<Expand> expands) {
		return WebServiceQusApi.getWenTiAndDaan(TiWenRen, skip, take, expands);
	}

	public static boolean addChaseToServer(Chase chase) {
		return WebServiceQusApi.addChaseToServer(chase);
	}

	public static WentiAndDaan getWentiByID(String WentiGui_id) {
		return WebServiceQusApi.getWentiByID(WentiGui_id);
	}

	public static ArrayList<WentiAndDaan> FindCollectByUserName(String userName, int skip, int take, ArrayList<Expand> expands) {
		return WebServiceQusApi.FindCollectByUserName(userName, skip, take, expands);
	}

	public static ArrayList<Teacher> FindTacherList(int skip, int take) {
		return WebServiceQusApi.FindTacherList(skip, take);
	}

	public static ArrayList<WentiAndDaan> FindJingCaiByNianJi(String nianjiId, int skip, int take, ArrayList<Expand> expands) {
		return WebServiceQusApi.FindJingCaiByNianJi(nianjiId, skip, take, expands);
	}

	/**
	 * Overload taking a user id in place of the expands list; it reaches a different
	 * WebServiceQusApi overload than the four-argument version above.
	 */
	public static ArrayList<WentiAndDaan> FindJingCaiByNianJi(String userId, String nianjiId, int skip, int take) {
		return WebServiceQusApi.FindJingCaiByNianJi(userId, nianjiId, skip, take);
	}

	public static ArrayList<WentiAndDaan> FindListCaiByZhiShiDian(String zhishidianId, int skip, int take) {
		return WebServiceQusApi.FindListCaiByZhiShiDian(zhishidianId, skip, take);
	}

	public static ArrayList<WentiAndDaan> FindListCaiByZhiShiDian(String userID, String zhishidianId, int skip, int take) {
		return WebServiceQusApi.FindListCaiByZhiShiDian(userID, zhishidianId, skip, take);
	}

	public static int getQuestionCountByUser(String TiWenRen) {
		return WebServiceQusApi.getQuestionCountByUser(TiWenRen);
	}

	/**
	 * Returns Object rather than a typed result, so callers must check the runtime type of
	 * whatever WebServiceUserApi hands back.
	 */
	public static Object attmptLoginServer(String userName, String userPwd, String appID) {
		return WebServiceUserApi.attmptLoginServer(userName, userPwd, appID);
	}

	public static String UpLoadFile(String buffer, String strType) {
		return WebServiceQusApi.UpLoadFile(buffer, strType);
	}

	public static boolean AddQuestionToServer(Wenti wenti) {
		return WebServiceQusApi.AddQuestionToServer(wenti);
	}

	public static String AddQuestionToServerForCost(Wenti wenti) {
		return WebServiceQusApi.AddQuestionToServerForCost(wenti);
	}

	public static String AddORCQuestionToServer(Wenti wenti) {
		return WebServiceQusApi.AddORCQuestionToServer(wenti);
	}

	public static String UpdateUserPwdToServer(User user) {
		return WebServiceUserApi.UpdateUserPwdToServer(user);
	}

	public static boolean UpdateUserToServer(User user) {
		return WebServiceUserApi.UpdateUserToServer(user);
	}

	public static String UserSignGiveCoin(String stu, String appInfo, String appId) {
		return WebServiceUserApi.UserSignGiveCoin(stu, appInfo, appId);
	}

	public static String UserIsSignByStu(String guid) {
		return WebServiceUserApi.UserIsSignByStu(guid);
	}

	public static boolean AddUserToServer(User user) {
		return WebServiceUserApi.AddUserToServer(user);
	}

	public static boolean IsUserHere(String userName) {
		return WebServiceUserApi.IsUserHere(userName);
	}

	public static User getUsrInfoByName(String userName) {
		return WebServiceUserApi.getUsrInfoByName(userName);
	}

	public static String RestPwdByEmail(String userName) {
		return WebServiceUserApi.RestPwdByEmail(userName);
	}

	public static String SendCodeBySetPwd(String loginName) {
		return WebServiceUserApi.SendCodeBySetPwd(loginName);
	}

	public static Object RegisterStuForSimple(User user) {
		return WebServiceUserApi.RegisterStuForSimple(user);
	}

	public static String PhoneSendCode(String phone) {
		return WebServiceUserApi.PhoneSendCode(phone);
	}

	public static boolean CancelCollectToServer(String user, String QusId) {
		return WebServiceQusApi.CancelCollectToServer(user, QusId);
	}

	public static boolean AddCollectToServer(Collect collect) {
		return WebServiceQusApi.AddCollectToServer(collect);
	}

	public static String FindCollectFromServer(String userName, String weitiId) {
		return WebServiceQusApi.FindCollectFromServer(userName, weitiId);
	}

	public static boolean addQuestionPingjia(String questionId, String QusValue) {
		return WebServiceQusApi.addQuestionPingjia(questionId, QusValue);
	}

	public static boolean DeleteQuestionByID(String questionId) {
		return WebServiceQusApi.DeleteQuestionByID(questionId);
	}

	public static boolean DeleteCircleByID(String stuGuid, String guid) {
		return WebServiceQusApi.DeleteCircleByID(stuGuid, guid);
	}

	public static String FindCurrenDayIsSubByPhone(String UserName) {
		return WebServiceQusApi.FindCurrenDayIsSubByPhone(UserName);
	}

	public static String FindCurrenDayIsSubByFlat(String UserName) {
		return WebServiceQusApi.FindCurrenDayIsSubByFlat(UserName);
	}

	public static String FindCurrenDayIsSubByFlat2(String UserName, String appInfo) {
		return WebServiceQusApi.FindCurrenDayIsSubByFlat2(UserName, appInfo);
	}

	/**
	 * Unlike the other wrappers, the message methods declare checked exceptions, so callers must
	 * catch them.
	 */
	public static int FindChatMsgCount(String user) throws JSONException, Exception {
		return WebServiceMsgApi.FindChatMsgCount(user);
	}

	public static boolean IsChatMsgUpdata(String user) throws JSONException, Exception {
		return WebServiceMsgApi.IsChatMsgUpdata(user);
	}

	public static boolean CancelMsgUpdataState(String user) throws JSONException, Exception {
		return WebServiceMsgApi.CancelMsgUpdataState(user);
	}

	public static boolean MSG_Add(ChatMsgEntity message) throws JSONException, Exception {
		return WebServiceMsgApi.MSG_Add(message);
	}

	public static ArrayList<ChatMsgEntity> MSG_FindList(String user, int skip, int take) {
		return WebServiceMsgApi.MSG_FindList(user, skip, take);
	}

	public static boolean MSG_Delete(String Msg_GUID_id) throws JSONException, Exception {
		return WebServiceMsgApi.MSG_Delete(Msg_GUID_id);
	}

	public static int PayRecFindCount(String stu) {
		return WebServicePayApi.PayRecFindCount(stu);
	}

	public static ArrayList<PayCoinWenti> PayCoinWentiFindList() {
		return WebServicePayApi.PayCoinWentiFindList();
	}

	public static ArrayList<PayRec> PayRecFindList(String userName, int skip, int take) {
		return WebServicePayApi.PayRecFindList(userName, skip, take);
	}

	public static String AddPayRecToServer(PayRec payRec) {
		return WebServicePayApi.AddPayRecToServer(payRec);
	}

	public static StuCoin FindStuCoin(String userName) {
		return WebServicePayApi.FindStuCoin(userName);
	}

	public static int ConsumeRecFindCount(String stu) {
		return WebServicePayApi.ConsumeRecFindCount(stu);
	}

	public static ArrayList<ConsumeRec> ConsumeRecFindList(String userName, int skip, int take) {
		return WebServicePayApi.ConsumeRecFindList(userName, skip, take);
	}

	public static ArrayList<PayCardProduct> CardProdeuctFindList() {
		return WebServicePayApi.CardProdeuctFindList();
	}

	/**
	 * Requests "MOBI_NOTIFY_FindList/skip/take" with an empty body, e.g. skip 20 and take 10 give
	 * "MOBI_NOTIFY_FindList/20/10". Items are appended one by one, so if parsing fails partway,
	 * the notifications parsed before the failure are still returned; a null reply gives an empty
	 * list.
	 */
	public static ArrayList<NotifyMessage> FindNotifyList(int skip, int take) {
		NotifyMessage notify;
		ArrayList<NotifyMessage> result = new ArrayList<NotifyMessage>();
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("MOBI_NOTIFY_FindList/" + skip + "/" + take, "");
			if (obj != null) {
				// The reply string is parsed as a JSON array, and each element is read back as a
				// string and passed to getObject, so every element goes through JSON parsing
				// twice.
				JSONArray jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					notify = getObject(jarr.getString(i), new NotifyMessage());
					result.add(notify);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the feedback serialized by Gson to "TCH_BACKINFO_Add" and returns the reply as text. A
	 * null reply makes toString throw inside the try, so that case and any other failure return
	 * null rather than an empty string.
	 */
	public static String submitFeedBack(Backinfo backinfo) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			Object obj = api.getObject("TCH_BACKINFO_Add", gson.toJson(backinfo));
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds "TCH_SearchLuceneWenti_Get/grade/subject/key", with the key passed through Uri.encode
	 * so that spaces, slashes and non-ASCII characters stay inside one path segment. Unlike the
	 * other direct methods it uses getArray, which already yields a JSONArray.
	 */
	public static ArrayList<Search_WENTI> getSearchResult(String nianJiId, String keMuId, String key) {
		ArrayList<Search_WENTI> result = new ArrayList<Search_WENTI>();
		Search_WENTI searchWenTi;
		JSONArray jarr;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			JSONArray obj = api.getArray("TCH_SearchLuceneWenti_Get/" + nianJiId + "/" + keMuId + "/" + Uri.encode(key));
			if (obj != null) {
				// The array returned by getArray is printed and parsed again into a new JSONArray
				// before its elements are read.
				jarr = new JSONArray(obj.toString());
				Log.i("TAG", "得到的数目是" + jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					searchWenTi = getObject(jarr.getString(i), new Search_WENTI());
					result.add(searchWenTi);
				}
			}
			// A null reply is only logged; result stays empty and is returned at the end like a
			// search with no matches.
			if (obj == null) {
				Log.i("TAG", "没有匹配到数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("TAG", "错误1");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "错误2");
		}
		return result;
	}

	/**
	 * Posts the expand list as a JSON body to "TCH_ANSWER_FindListByUser2/guid/skip/take", e.g.
	 * guid g, skip "0", take "10" give "TCH_ANSWER_FindListByUser2/g/0/10". Paging values arrive
	 * as strings and are pasted into the path unchanged. A null reply or an exception yields an
	 * empty list, or a partial one if parsing fails midway.
	 */
	public static ArrayList<TCH_ANSWER> getHelpWenTi_byUser(String guid, String skip, String take, ArrayList<Expand> expands) {
		ArrayList<TCH_ANSWER> result = new ArrayList<TCH_ANSWER>();
		TCH_ANSWER helpWenTi;
		JSONArray jarr;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {

			String obj = api.getObject("TCH_ANSWER_FindListByUser2/" + guid + "/" + skip + "/" + take, gson.toJson(expands));
			if (obj != null) {
				jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					helpWenTi = getObject(jarr.getString(i), new TCH_ANSWER());
					result.add(helpWenTi);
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
	 * Marks an answer as adopted. All double quotes are removed before comparing, so a reply of
	 * 1000 written either as a JSON string ("1000") or as a bare number counts as success; any
	 * other reply, a null reply or an exception returns false.
	 */
	public static boolean caiNaHelpWenTi_byDaAn(String guid) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_ANSWER_DAAN_SetAdopt/" + guid, "");
			if (obj != null && obj.toString().replaceAll("\"", "").equals("1000")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same flow as getHelpWenTi_byUser, but filtered by type through
	 * "TCH_ANSWER_FindListByAll/type/skip/take" instead of by user.
	 */
	public static ArrayList<TCH_ANSWER> getHelpWenTi(String type, String skip, String take, ArrayList<Expand> expands) {
		ArrayList<TCH_ANSWER> result = new ArrayList<TCH_ANSWER>();
		TCH_ANSWER helpWenTi;
		JSONArray jarr;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {

			String obj = api.getObject("TCH_ANSWER_FindListByAll/" + type + "/" + skip + "/" + take, gson.toJson(expands));
			if (obj != null) {
				jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					helpWenTi = getObject(jarr.getString(i), new TCH_ANSWER());
					result.add(helpWenTi);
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
	 * Lists the answers to one help question via "TCH_ANSWER_DAAN_FindListByAnswer/guid/skip/take"
	 * with an empty body; a failure leaves the list empty or holding only the items parsed before
	 * it.
	 */
	public static ArrayList<HelpDaAn> getHelpDaAn(String guid, String skip, String take) {
		ArrayList<HelpDaAn> result = new ArrayList<HelpDaAn>();
		HelpDaAn helpDaAn;
		JSONArray jarr;
		if (api == null) {
			api = new JsonDataGetApi();
		}
		try {
			String obj = api.getObject("TCH_ANSWER_DAAN_FindListByAnswer/" + guid + "/" + skip + "/" + take, "");
			if (obj != null) {
				jarr = new JSONArray(obj.toString());
				for (int i = 0; i < jarr.length(); i++) {
					helpDaAn = getObject(jarr.getString(i), new HelpDaAn());
					result.add(helpDaAn);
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
	 * Posts the new help question as JSON to "TCH_ANSWER_Add". A non-null reply is returned after
	 * passing through FileUtil.swictchStringToNumStyle, and a null reply or an exception returns
	 * "" so callers never receive null here.
	 */
	public static String addHelpWenTi(TCH_ANSWER helpWnTi) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_ANSWER_Add", gson.toJson(helpWnTi));
			if (obj != null) {
				return FileUtil.swictchStringToNumStyle(obj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same pattern as addHelpWenTi for an answer, posted to "TCH_ANSWER_DAAN_Add"; "" marks a null
	 * reply or a failure.
	 */
	public static String addHelpWenTiDaAn(HelpDaAn helpDaAn) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			String obj = api.getObject("TCH_ANSWER_DAAN_Add", gson.toJson(helpDaAn));
			if (obj != null) {
				return FileUtil.swictchStringToNumStyle(obj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The request sits inside the try, but the parse below does not: a failed request leaves obj
	 * null and gives 0, while a reply that is not a plain integer makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getHelpWenTiDaAnNum(String guid) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String obj = null;
		try {
			Log.i("TAG", "请求答案的数据为:" + guid);
			obj = api.getObject("TCH_ANSWER_DAAN_FindCountByAnswer/" + guid, "");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			// The reply is parsed once for the log and again for the return value, so a
			// non-numeric reply already throws while the log line is built.
			Log.i("TAG", "返回的答案数量为:" + Integer.parseInt(obj.toString()));
			return Integer.parseInt(obj.toString());
		} else {
			return 0;
		}
	}

	/**
	 * Counts a user's help questions via "TCH_ANSWER_FindCountByUser/guid"; as with the answer
	 * count, 0 means the request failed or returned null, and parsing happens outside the try.
	 */
	public static int getHelpWenTiNum_byUser(String guid) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		String obj = null;
		try {
			obj = api.getObject("TCH_ANSWER_FindCountByUser/" + guid, "");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		} else {
			return 0;
		}
	}

	/**
	 * Posts the expand list to "TCH_ANSWER_FindCountByAll/type" and parses the reply as an int,
	 * returning 0 when the request fails or returns null, and throwing if the reply is not
	 * numeric.
	 */
	public static int getHelpWenTiNum(String type, ArrayList<Expand> expands) {
		if (api == null) {
			api = new JsonDataGetApi();
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		String obj = null;
		try {
			obj = api.getObject("TCH_ANSWER_FindCountByAll/" + type, gson.toJson(expands));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		} else {
			return 0;
		}
	}
	
	public static String userSignGiveCredit(String guid, String appInfo, String apptoken) {
		return WebServiceUserApi.userSignGiveCredit(guid, appInfo, apptoken);
	}

	/**
	 * startTask and endTask are passed through as ints; any meaning of the range is decided inside
	 * WebServiceUserApi.
	 */
	public static List<CreditTaskInfo> getSignTaskList(String guid, String loginName, int startTask, int endTask) {
		return WebServiceUserApi.getSignTaskList(guid, loginName, startTask, endTask);
	}
	
	public static String getShareAppInfoByStu(String guid){
		return WebServiceUserApi.getShareAppInfoByStu(guid);
	}
	
	/**
	 * Same arguments as getWenTiAndDaan, routed to the WebServiceQusApi variant named for
	 * questions older than 90 days.
	 */
	public static ArrayList<WentiAndDaan> getWenTiAndDaan_before90days(String TiWenRen, int skip, int take, ArrayList<Expand> expands){
		return WebServiceQusApi.getWenTiAndDaan_before90days(TiWenRen, skip, take, expands);
	}
	
	public static String SwitchGoods_byUser(SwitchInfo switchInfo){
		return WebServiceQusApi.SwitchGoods_byUser(switchInfo);
	}
	    
	/**
	 * Paging arguments here are strings, unlike the int skip/take of the pay and message lists.
	 */
	public static ArrayList<SwitchRecorder> CreditsConsumeRecFindList(String guid, String skip, String take){
		return WebServiceQusApi.CreditsConsumeRecFindList(guid, skip, take);
	}
	
	public static ArrayList<CreditsToGoods> GetGoodsListForCredits(String scope){
		return WebServiceQusApi.GetGoodsListForCredits(scope);  
	}
	
	/**
	 * Returns a List rather than an ArrayList, so callers should not assume a concrete list type.
	 */
	public static List<CampaigInfo> getCampaigInfoToService(int type,String guidId,int count){
		return WebServiceQusApi.getCampaigInfoToService(type, guidId, count);
	}
	
	public static String GetCampaignReplyState(CampaigReply reply){
		return WebServiceQusApi.GetCampaignReplyState(reply);
	}
	
	public static List<CampaigReply> getCampaigReplyList(String campaignGuid,String skip,String take){
		return WebServiceQusApi.getCampaigReplyList(campaignGuid, skip, take);
	}
	 
	/**
	 * Counterpart of DeleteQuestionByID for the 90-day question list, returning the boolean result
	 * from WebServiceQusApi.
	 */
	public static boolean DeleteQuestionByID_before90days(String questionId){
		return WebServiceQusApi.DeleteQuestionByID_before90days(questionId); 
	}  
	
	 
	public static String getAnswerCount(String stuGuid){
		return WebServiceQusApi.getAnswerCount(stuGuid);
	} 
	 
	/**
	 * Takes both the help question's id and the student's id and forwards both to
	 * WebServiceQusApi.
	 */
	public static boolean DeleteHelpWenTiByID(String GUID_ID, String stuGUID_ID){
		return WebServiceQusApi.DeleteHelpWenTiByID(GUID_ID, stuGUID_ID);
	}
	 
	public static ArrayList<Circle> GetCircleList(String skip, String take){
		return WebServiceQusApi.GetCircleList(skip, take);
	}
	
	public static boolean AddCircleTopic(CircleTopic newTopic){
		return WebServiceQusApi.AddCircleTopic(newTopic);
	}
	 
	public static ArrayList<CircleTopic> GetCircleList_byBanKuai(String guid, String type, String skip, String take){
		return WebServiceQusApi.GetCircleList_byBanKuai(guid, type, skip, take);
	}
	 
	/**
	 * Filters circle topics by student, circle and type, with string paging values forwarded as
	 * given.
	 */
	public static ArrayList<CircleTopic> GetCircleList_byUser(String stu_guid, String circle_guid, String type, String skip, String take){
		return WebServiceQusApi.GetCircleList_byUser(stu_guid, circle_guid, type, skip, take);
	}

	 
	/**
	 * Same parameters as GetCircleList_byUser, but reaches WebServiceQusApi's replied-topics query
	 * instead.
	 */
	public static ArrayList<CircleTopic> GetCircleTopicRepaly_byUser(String stu_guid, String circle_guid, String type, String skip, String take){
		return WebServiceQusApi.GetCircleTopicRepaly_byUser(stu_guid, circle_guid, type, skip, take);
	}
	
	public static boolean AddRepaly_CircleTopic(CircleReply circleReply){
		return WebServiceQusApi.AddRepaly_CircleTopic(circleReply);
	}
	
	public static ArrayList<CircleReply> GetCircleTopicRepaly_byTopic(String circle_guid, String skip, String take){
		return WebServiceQusApi.GetCircleTopicRepaly_byTopic(circle_guid, skip, take);
	}
	
	/**
	 * Like attmptLoginServer, returns an untyped Object from WebServiceUserApi, here for a login
	 * built from a User object.
	 */
	public static Object attmptLogin_ByQQ(User user) {
		return WebServiceUserApi.attmptLogin_ByQQ(user);
	}
}
