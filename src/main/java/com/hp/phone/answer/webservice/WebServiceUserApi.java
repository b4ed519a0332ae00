/*
 * Wraps remote service calls in static methods that share one JsonDataGetApi, created by whichever
 * method runs first and reused afterwards. Each method builds an endpoint name, sometimes with URL
 * path segments or a Gson-serialized User as the second argument, and interprets the string that
 * comes back. Most replies arrive quoted and escaped: every backslash is removed and then the
 * first and last characters are dropped. Login and registration calls turn known numeric replies
 * into Integer codes and otherwise parse a User. No method throws; failures print a stack trace
 * and return a default value.
 */
package com.hp.phone.answer.webservice;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.phone.answer.entity.CreditTaskInfo;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceUserApi{
    /**
     * Shared by all methods; each one checks for null and creates the instance before its first
     * call.
     */
    static JsonDataGetApi api = null;
    private static String TAG=WebServiceUserApi.class.getSimpleName();
    /**
     * Gson parses res into the runtime class of t, so t only supplies the type and its own field
     * values are discarded; a null t fails at getClass.
     */
    @SuppressWarnings("unchecked")
	public static <T> T getObject(String res, T t) {

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        return (T) gson.fromJson(res, t.getClass());
    }
    /**
     * Sends the user as JSON and returns the unwrapped reply, or "" when the reply is null or
     * anything fails.
     */
    public static String UpdateUserPwdToServer(User user) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String sPwdResult = "";
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        try {
            String obj = api.getObject("TCH_STU_UpdatePwd", gson.toJson(user));
            if (obj != null) {
            	LogUtil.i(TAG, "obj ="+obj.toString());
                // Unwrapping example: a raw reply of "abc" in quotes with escaped inner quotes
                // loses its backslashes and then its outer quotes, leaving abc. A reply shorter
                // than two characters makes substring throw, and the catch returns "".
                sPwdResult = obj.toString().replace("\\", "");
                        sPwdResult = sPwdResult.substring(1, sPwdResult.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            sPwdResult = "";
        }
        return sPwdResult;

    }
    
    /**
     * Any non-null, non-empty reply counts as success whatever it contains; only a null or empty
     * reply or an exception gives false.
     */
    public static boolean UpdateUserToServer(User user) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        boolean bResult = false;
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        try {
            String obj = api.getObject("TCH_STU_Update", gson.toJson(user));
            if (obj != null) {
            	LogUtil.i(TAG, "obj ="+obj.toString());
                if (!"".equals(obj)) {
                	bResult = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;

    }

    /**
     * Unlike the other calls, the reply is not unwrapped, so only the exact, case-sensitive text
     * true gives success; a quoted "true" gives false.
     */
    public static boolean AddUserToServer(User user) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        boolean bResult = false;
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        try {
            String obj = api.getObject("TCH_STU_Add", gson.toJson(user));
            if (obj != null && obj.toString().equals("true")) {
                   bResult = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;

    }

    /**
     * The name is URL-encoded into the path and the comparison ignores case; a failed call also
     * returns false, so callers cannot tell an error from an absent user.
     */
    public static boolean IsUserHere(String sName) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        
        try {
            String obj = api.getObject("TCH_STU_IsUserHere/" + Uri.encode(sName), "");
            if (obj != null && obj.toString().toLowerCase().equals("true")) {
                   return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The reply is parsed as User JSON without unwrapping; a null reply or any exception,
     * including a parse failure, gives null.
     */
    public static User getUsrInfoByName(String sName) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        User user = new User();
        try {
            String obj = api.getObject("TCH_STU_FindEntityByName/" + Uri.encode(sName), "");
            if (obj != null) {
                   user = getObject(obj.toString(), new User());
                   return user;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The email goes into the path unencoded, unlike the names in the calls above.
     */
    public static String RestPwdByEmail(String strEmail) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String RestResult = "";
        try {
            String obj = api.getObject("TCH_STU_ResetPwd/" + strEmail, "");
            if (obj != null) {
                RestResult = obj.toString().replace("\\", "");
                        RestResult = RestResult.substring(1, RestResult.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RestResult = "";
        }
        return RestResult;
    }
    
    
    /**
     * Returns an Integer status (1001 to 1004 or 1009), a User for any other reply, or 1111 for a
     * null reply or a failure, so callers must check the type of the result.
     */
    @SuppressWarnings("unchecked")
	public static Object attmptLoginServer(String sName, String sPwd, String appID) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        Object result = 1111;
        User user = new User();
        try {

            // Name and password are URL-encoded, while appID is appended as given.
            String obj = api.getObject("TCH_STU_FindEntity2/" + Uri.encode(sName) + "/" + Uri.encode(sPwd) + "/" + appID, "");
            if (obj != null) {
            	String objStr = obj.toString();
                objStr = objStr.replace("\\", "");
                objStr = objStr.substring(1, objStr.length() - 1);
                if (objStr.equals("1001")) {
                    result = 1001;
                } else if (objStr.equals("1002")) {
                    result = 1002;
                } else if (objStr.equals("1003")) {
                    result = 1003;
                } else if (objStr.equals("1004")) {
                    result = 1004;
                } else if (objStr.equals("1009")) {
                    result = 1009;
                }else{
                	// Any reply that is not one of the listed codes is treated as User JSON; if it
                	// does not parse, the catch turns the result into 1111.
                	user = getObject(objStr, new User());
                	result = user;
                }                
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = 1111;
        }
        return result;
    }
    
    /**
     * 用戶簽到領取金幣
     * @param stu
     * @param appInfo
     * @param appId
     * @return
     */
    public static String UserSignGiveCoin(String stu, String appInfo, String appId) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String strOutMsg="";
        // The token is the MD5 of stu, appInfo and appId joined in the same order they appear in
        // the path.
        String appToken = CommonUtil.stringToMD5(stu+appInfo+appId);

        LogUtil.i(TAG, "UserSignGiveCoin stu ="+stu+" appInfo="+appInfo+" appToken="+appToken);
        try {
            // All four segments are appended without encoding.
            String obj = api.getObject("TCH_STU_SignGiveCoin/" + stu + "/" + appInfo+"/"+appId+"/"+appToken, "");
            if (obj != null) {
            	strOutMsg = obj.toString().replace("\\", "");
                strOutMsg = strOutMsg.substring(1, strOutMsg.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            strOutMsg = "";
        }
        return strOutMsg;
    }
    
    
    /**
     * 根據學生GUID查詢是否已簽到
     * @param stu_guid
     * @return
     */
    public static String UserIsSignByStu(String stu_guid) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String strOutMsg="";
        try {
        	LogUtil.i(TAG, "TCH_STU_Credit_IsSignByStu = "+stu_guid);
            String obj = api.getObject("TCH_STU_Credit_IsSignByStu/" + stu_guid, "");
            LogUtil.i(TAG, "TCH_STU_Credit_IsSignByStu obj= "+obj);
            if (obj != null) {
            	strOutMsg = obj.toString();
            	strOutMsg = strOutMsg.replace("\\", "");
            	strOutMsg = strOutMsg.substring(1, strOutMsg.length() - 1);
            }

        } catch (Exception e) {
            // The result is not reset here, so a one-character reply such as x is returned as x,
            // because substring throws after the backslashes have already been removed.
            e.printStackTrace();
        }
        return strOutMsg;
    }
  
    /**
     * The login name is appended to the path without encoding; an empty string means a null reply
     * or a failure.
     */
    public static String SendCodeBySetPwd(String loginName) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String result = "";
        try {

            String obj = api.getObject("TCH_PHONE_SendCodeBySetPwd/" + loginName, "");
            if (obj != null) {
            	result = obj.toString().replace("\\", "");
            	result = result.substring(1, result.length()-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
    
    /**
     * Same unwrapping as above; the phone number goes into the path unencoded.
     */
    public static String PhoneSendCode(String strPhone) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        String result = "";
        try {
            String obj = api.getObject("TCH_PHONE_SendCode/" + strPhone, "");
            if (obj != null) {
            	result = obj.toString().replace("\\", "");
            	result = result.substring(1, result.length()-1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
    
    /**
     * The reply 1000 returns Boolean true and 1001 to 1006 return Integers; any other unwrapped
     * reply, a null reply or a failure returns 1111, so the result mixes Boolean and Integer.
     */
    public static Object RegisterStuForSimple(User user) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        Object bResult = 1111;
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        try {
            String obj = api.getObject("TCH_STU_Add5", gson.toJson(user));
            if (obj != null) {

                String strVal = obj.toString().replace("\\", "");
                strVal = strVal.substring(1, strVal.length() - 1);
                if (strVal.equals("1000")) {
                    return true;
                } else if (strVal.equals("1001")) {
                    return 1001;
                } else if (strVal.equals("1002")) {
                    return 1002;
                } else if (strVal.equals("1003")) {
                    return 1003;
                } else if (strVal.equals("1004")) {
                    return 1004;
                } else if (strVal.equals("1005")) {
                    return 1005;
                } else if (strVal.equals("1006")) {
                    return 1006;
                } else {
                    return 1111;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }
    //采集用户当天的签到，签到积分
		public static String userSignGiveCredit(String stu,String appInfo,String appToken){
    	if (api == null) {
             api = new JsonDataGetApi();
        }
    	String strOutMsg = "";
    	
    	try {
            String obj = api.getObject("TCH_STU_Credit_SignCredit/" + stu + "/" + appInfo+ "/" + appToken, "");
            if (obj != null && obj.toString().length() != 0) {
            	String objStr = obj.toString().replace("\\", "");
            	strOutMsg = objStr.substring(1, objStr.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            strOutMsg = "";
        }
        return strOutMsg;
		}
    
    /**
     * Parses a JSON array of credit rules into CreditTaskInfo objects, splits the cycle schedule,
     * attaches the part rules and keeps only shown tasks whose action id lies strictly between
     * start and end.
     */
    public static List<CreditTaskInfo> getSignTaskList(String stu,String loginId, int start, int end){
    	List<CreditTaskInfo> listSignTask = new ArrayList<CreditTaskInfo>();
    	if (api== null) {
             api = new JsonDataGetApi();
        }
    	try {
            String obj = api.getObject("TCH_STU_Credit_RULE_FindListByStu/" + stu + "/" + loginId, "");
            if (obj != null && obj.toString().length() != 0) {
            	JSONArray objArray = new JSONArray(obj.toString()); 
                for (int i = 0; i < objArray.length(); i++) {  	

                    JSONObject taskRoom = objArray.optJSONObject(i);

                    CreditTaskInfo creditTask = getObject(taskRoom.toString(),new CreditTaskInfo());
                    // A schedule such as X|3 becomes the schedule X and the action count 3;
                    // without a pipe both are left as they are. A null schedule or a non-numeric
                    // count throws, and the outer catch ends the loop.
                    String[] str= creditTask.getCycleSchedule().split("\\|");
                   if(str.length>=2){
                	   creditTask.setCycleSchedule(str[0]);
                	   creditTask.setActionCount(Integer.parseInt(str[1]));
                   }
                    // Part rules are read from the raw JSON element rather than from the
                    // Gson-built object and appended one by one to mPartTaskList.
                    JSONArray mPartArray=taskRoom.optJSONArray("CREDIT_RULE_PART");
                    if(mPartArray!=null){
                    	int mLen=mPartArray.length();
                        for(int j=0;j<mLen;j++){
                        	JSONObject partTask = mPartArray.optJSONObject(j);
                        	CreditTaskInfo.PartCredit partCredit=getObject(partTask.toString(), new CreditTaskInfo.PartCredit());
                        		creditTask.mPartTaskList.add(partCredit);
                        }
                    }  
                    
                    //对于id再某一个范围内的任务才采用      添加一个标记 是否有任务显示
                    if(creditTask.getIsShow()==1 && creditTask.getActionId()>start && creditTask.getActionId()<end){      	
                    	listSignTask.add(creditTask);
                    }            
                }
            }

        } catch (Exception e) {
            // Any failure part-way through returns the tasks added before it, so the list can be
            // partial rather than empty.
            e.printStackTrace();
        }
		
    	return listSignTask;
    }
    
    
    //判断分享应用信息列表  是否是分享状态
     public static String getShareAppInfoByStu(String stu){
    	 if (api == null) {
             api = new JsonDataGetApi();
         	}
    	 	String tempResult = "";
    	 
		try {
            String obj = api.getObject("TCH_STU_Credit_ShareAppByStu/" + stu, "");
            if (obj != null && obj.toString().length()!=0) {
            	tempResult = obj.toString().replace("\\", "");
            	tempResult = tempResult.substring(1, tempResult.length()-1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            tempResult = "";
        }

		return tempResult;
    	 

     }
     
     /**
      * Sends the user as JSON and maps 1001 to 1004, 1006, 1007 and 1009 to Integers; any other
      * reply is parsed as a User, and a null reply or a failure gives 1111.
      */
     public static Object attmptLogin_ByQQ(User user) {
        if (api == null) {
             api = new JsonDataGetApi();
        }
        Object result = 1111;
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create(); 
        User eUser = new User();
        try {
            String obj = api.getObject("TCH_STU_FindEntityByQQ", gson.toJson(user));
            if (obj != null) {
            	String strVal = obj.toString().replace("\\", "");
                strVal = strVal.substring(1, strVal.length() - 1);
                if (strVal.equals("1001")) {
                    result = 1001;
                } else if (strVal.equals("1002")) {
                    result = 1002;
                } else if (strVal.equals("1003")) {
                    result = 1003;
                } else if (strVal.equals("1004")) {
                    result = 1004;
                } else if(strVal.equals("1006")){
                	result = 1006;
                }else if (strVal.equals("1007")) {
                    result = 1007;
                }else if (strVal.equals("1009")) {
                    result = 1009;
                }else{
                	eUser = getObject(strVal, new User());
                	result = eUser;
                }
                
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = 1111;
        }
        return result;
    }

}
