/*
 * Holds shared int and String constants: message codes, edit and collection tags, question states,
 * view filters, server and storage strings, a size limit, recording states and server error codes.
 * It has no behaviour and no instance state. The values are compared as plain ints, and several
 * groups reuse the same small numbers, so a value only has meaning together with the field or
 * message it travels with.
 */
package com.hp.phone.answer.util;

public class Dictionary {

	/**
	 * Message codes run from 0 to 7 in steps of one, so a new code in this group needs a number
	 * not already taken here.
	 */
	public final static int MSG_DELETE = 0;

	public final static int MSG_CLICK = 1;

	public final static int MSG_CLICK_TEACHER = 2;

	/**
	 * ViewMiddleLoadData sends this code together with its static list of Expand filters after
	 * every selection in its two-column selector.
	 */
	public final static int MSG_UPDATE = 3;

	public final static int MSG_SELECT_SUB = 4;

	public final static int MSG_SELECT_NIANJI = 5;

	public final static int MSG_SELECT_SEARCH = 6;

	public final static int MSG_LONG_CLICK = 7;

	// 主动提问编辑状态
	public final static int EDIT_STATE_HAND = 0;// 编辑文字，图片，语音
	public final static int EDIT_STATE_RECORD = 1;
	public final static int EDIT_STATE_CAMERA = 2;
	public final static int EDIT_STATE_PICTURE = 3;
	public final static int SENDMSG_CAMERA = 2;

	// 新消息收藏标示
	public final static int COLLECTION_TAG = 0;// 点击收藏
	public final static int CANCEL_COLLECTION_TAG = 1;// 取消收藏
	public final static int GET_COLLECTION_TAG = 2;// 请求数据收藏值

	public final static int QUS_VALUE_TAG = 3;// 请求数据问答状态

	public final static String QUESTION_ADD_ACTION = "com.hp.classescom.mystudent.action.add";

	public final static String QUESTION_STATE_CHANGE_ACTION = "com.hp.classescom.mystudent.action.change";

	/**
	 * Question states skip 5, and STATE_ANSWERING2 takes 6.
	 */
	public final static int STATE_DRAFF = 0;
	public final static int STATE_NOANSWER = 1;
	public final static int STATE_ANSWERING = 2;
	public final static int STATE_ANSWERED = 3;
	public final static int STATE_DELETE = 4;
	public final static int STATE_ANSWERING2 = 6;// 未提交再次编辑

	public final static int VIEW_TYPE_ALL = 0;
	public final static int VIEW_TYPE_WONDERFUL = 1;
	public final static int VIEW_TYPE_COLLECT = 2;
	public final static int VIEW_TYPE_DRAFF = 3;

	public final static String API_URL = "http://192.168.0.123:8080/hp";
	public final static String API_URLURL = "192.168.0.123";

	public final static String STUDENT_EDUCATION = "kydAnswer";
	public final static String STUDENT_APK = "kydAnswer/ApkGrade";

	/**
	 * SDCARD has no trailing separator, unlike INNER_SDC and OUT_SDC, so a caller joining a file
	 * name onto it must add the slash itself.
	 */
	public static final String SDCARD = "/mnt/sdcard/.kydAnswer";

	public static final String OUT_SDC = "/mnt/external_sd/.kydAnswer/";

	public static final String INNER_SDC = "/mnt/sdcard/.kydAnswer/";

	/**
	 * 2048*1024 is 2,097,152 bytes, the 2 MB limit named in the inline comment.
	 */
	public final static int SAVEFILE_SIZE =2048*1024;//超过2M，压缩图片  

	//-----微课
    //沙盒路径
	public static final String WEIKE_SDCARD = "/mnt/sdcard/";
    //外接SD卡
	public static final String WEIKE_EXTTERNAL_SD = "/mnt/external_sd/";
    //USB存储
	public static final String WEIKE_USB_STORAGE = "/mnt/usb_storage/";
    //讲课课件等文件存放的沙盒地址
	public static final String WEIKE_TMPFILE_DIR = ".weikeTmpFile";
    //云同步、本地、上传文件的沙盒地址
	public static final String WEIKE_FILE_DIR = "weike";
	//更新教案页码ui方式
	public static final int WEIKE_PAGE_PATH = 0;
	public static final int WEIKE_PAGE_BACKGROUND = 1;
	public static final int WEIKE_PAGE_CLEAR = 2;
    //直播状态
	public static final int WEIKE_IDLE_STATE = 0;
	public static final int WEIKE_RECORDING_STATE = 1;
	public static final int WEIKE_PLAYING_STATE = 2;
	public static final int WEIKE_DELETE_STATE = 3;
	public static final int WEIKE_UPDATEUI_STATE = 4;
	public static final int WEIKE_PAUSE_STATE = 5;
	public static final int WEIKE_PLAY_PAUSE_STATE = 6;
    //本地文件界面
	public static final int WEIKE_LOCAL_PICTURES = 6;

	public static final int SERVER_ERRROR = 1009;//服务器异常      
	public static final int SERVER_NO_USER = 1001;//用戶名不存在        
	public static final int SERVER_PASSWORD_ERROR = 1002;//密碼不正確     
}
