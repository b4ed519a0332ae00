/*
 * Home-screen fragment that opens the ask, search and chat screens, starts sharing, checks for new
 * chat messages and performs a daily sign-in that awards points. Network calls run on plain
 * threads (CheckSignInfo, CheckChatUpdata and addSignInfoToServer). Their results come back to the
 * main thread as mHandle messages, which show the sign button, shake the chat icon or show a
 * toast. The sign button starts hidden and appears only when the status check answers "1002". A
 * "1004" answer instead sets isSignedByDevice, so a later tap only shows a toast.
 */
package com.hp.phone.answer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.chat.FaceConversionUtil;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.PublicNoticeView;
import com.hp.phone.answer.widget.ShareTool;
import com.hp.phone.wenba.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import org.json.JSONException;

public class FragmenQuiz extends Fragment {

	private static final String TAG = FragmenQuiz.class.getSimpleName();
	
	private ImageView mImgQuiz,mImgChat,mImgSign;
	private Button btnShare;
	private TextView mInputSearch;
	private View mView;
	private RelativeLayout search_layout;
	
	/**
	 * Read once when the fragment is constructed. The worker threads read its ids, and a
	 * successful sign-in adds to its Integral.
	 */
	private User user = MyApplication.getInstance().user;
	
	private boolean isSignedByDevice = false;//true表示针对当前机器已在   设备被用户点击"签到"之前已经签到
	//该HashMap生命周期放到整个应用程序中
	private static HashMap<String,String> sResultStatus = new HashMap<String,String>();
	
    /**
     * Shared by ShareTool for sharing and by onActivityResult to complete single-sign-on
     * callbacks.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	
	static{
		sResultStatus.put("1000", "成功签到");
		sResultStatus.put("1001", "appToken不合法");
		sResultStatus.put("1002", "用户不存在,请确定");
		sResultStatus.put("1003", "用户今日已签到");
		sResultStatus.put("1004", "appInfo不符");
		sResultStatus.put("1005", "赠送币方案不符");
		sResultStatus.put("1006", "其他未知错误");
		sResultStatus.put("1007", "该机器今日已签到！");
		sResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	/**
	 * Message codes handled by mHandle. Only MSG_STATE_SIGN carries data: the server reply string
	 * in msg.obj.
	 */
	private static final int MSG_STATE_SIGN = 0;
	private static final int MSG_SHOW_SIGN = 1;
	private static final int MSG_ISSIGN = 2;
	private static final int MSG_CHAT_UPDATE = 3;


   @Override
public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);		
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before the click, so each request from MainActivity triggers exactly
		// one share.
		if (MainActivity.isShare){
			MainActivity.isShare = false;
			btnShare.performClick();	
		}
		// Runs on every resume, so the chat icon can start shaking whenever new messages are
		// reported.
		CheckChatUpdata();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.quiz, container, false);
		mImgQuiz = (ImageView) mView.findViewById(R.id.quiz_question_edit_img);
		btnShare = (Button) mView.findViewById(R.id.btShare);
		mInputSearch = (TextView) mView.findViewById(R.id.quiz_Search_input);
		search_layout = (RelativeLayout) mView.findViewById(R.id.search_layout);
		mImgSign = (ImageView)mView.findViewById(R.id.quiz_sign);
		mImgChat = (ImageView)mView.findViewById(R.id.idMainChat);
		
		PublicNoticeView pNV = (PublicNoticeView)mView.findViewById(R.id.tvTextBarTip);
		TextView tView = (TextView)pNV.findViewById(R.id.scrollTile_hd);
		
		// Without a network connection, the notice bar shows a warning in place of its usual text.
		if ( !NetUtil.checkNet(getActivity())){
			tView.setText("当前无网络,部分功能不可用!");
		}
		
		initFestivalInfo(mView);
		
		return mView;
	}

	//根据节日特征对界面进行调整
	private void initFestivalInfo(View rootView){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FaceConversionUtil.getInstace().getFileText(getActivity());
		CheckSignInfo();
		mImgQuiz.setOnClickListener(mQuizListener);
		mInputSearch.setOnClickListener(mQuizListener);
		search_layout.setOnClickListener(mQuizListener);
		mImgSign.setOnClickListener(mQuizListener);
		btnShare.setOnClickListener(mQuizListener);
		// This runs after CheckSignInfo has started. A MSG_SHOW_SIGN reply is still not
		// overwritten, because mHandle handles it on the main thread only after this method
		// returns.
		mImgSign.setVisibility(View.GONE);//初始为不可见
		//点击跳转到聊天界面
		mImgChat.setOnClickListener(mQuizListener);
	}
	
    //获取服务器状态,当前用户当前机器是否已经签到完毕
	void CheckSignInfo(){
		new Thread(){
			public void run(){
				// With a null user no request is sent, and the empty reply matches neither code
				// below, so nothing changes.
				String returnsString = user == null ? "" : WebServiceByRest.UserIsSignByStu(user.GUID_ID);
				//true表示该机器已被签过到
				if (returnsString.equals("1004")){//服务器相对于当前手机已签到过
					FragmenQuiz.this.isSignedByDevice = true;
				}
				if (returnsString.equals("1002")){//表示未签到
					mHandle.sendEmptyMessage(MSG_SHOW_SIGN);
				}
			};
		}.start();
	}   

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share SDK's single-sign-on handler registered for this request
		// code, if there is one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
    	if(ssoHandler != null){
    		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
	}
	//查询库判断是否有对应的聊天记录
	void CheckChatUpdata(){
		new Thread(){
			public void run() {
				try {
					// Only a true answer posts MSG_CHAT_UPDATE. Exceptions are printed and the
					// chat icon stays still.
					if (WebServiceByRest.IsChatMsgUpdata(user.LOGINID))
						mHandle.sendEmptyMessage(MSG_CHAT_UPDATE);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	View.OnClickListener mQuizListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.quiz_question_edit_img:
				Intent intent = new Intent(getActivity(),
						AskActivity_.class);
				
				FragmenQuiz.this.startActivity(intent);
				break;
			case R.id.search_layout:
			case R.id.quiz_Search_input:
				//点击进入搜索界面
				Intent intentSearch = new Intent(getActivity(), SearchActivity.class);	
				FragmenQuiz.this.startActivity(intentSearch);
				break;
			case R.id.idMainChat://点击跳转到聊天界面
				// Removes the shake animation that MSG_CHAT_UPDATE attached before opening the
				// chat screen.
				mImgChat.setAnimation(null);
				Intent intentChat = new Intent(getActivity(),ChatActivity_.class);
				FragmenQuiz.this.startActivity(intentChat);
				break;
			case R.id.btShare:
				ShareTool mShareTool = new ShareTool(getActivity(),mController);
				mShareTool.shareContent();
				break;
			case R.id.quiz_sign:
				addSignInfoToServer();//开始真正的签到操作
				break;
			default:
				break;
			}
		}
	};
	
	
	Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case MSG_ISSIGN:
				ToastUtil.showLongText(getActivity(), "该机器今日已签到！");
				break;
			//设置签到按钮可见
			case  MSG_SHOW_SIGN:
				mImgSign.setVisibility(View.VISIBLE);
				break;
			//服务器消息答复
			case MSG_STATE_SIGN:
				// A success reply has the form code|points. For example, "1000|5" splits so that
				// tip[1] is "5", which adds 5 to user.Integral and shows 5 in the toast.
				String nResultStr = msg.obj.toString();
				if (nResultStr.startsWith("1000")){//表示添加成功
					String[] tip = nResultStr.split("\\|");
					mImgSign.setVisibility(View.INVISIBLE);//将签到隐藏
					int integral = Integer.parseInt(tip[1]);
					user.Integral += integral;//用来保证客户端积分的实时更新
					mImgSign.setVisibility(View.INVISIBLE);//将签到隐藏
					ToastUtil.showLongText(getActivity(), "成功签到,赠送"+integral+"积分!");
				}else{  
					// A known failure code shows the sign button again so the user can retry. An
					// unknown reply leaves the button as it is and shows no toast.
					if (sResultStatus.containsKey(nResultStr)){
						mImgSign.setVisibility(View.VISIBLE);
						String nToastStr = sResultStatus.get(nResultStr);
						ToastUtil.showLongText(getActivity(), nToastStr);
					}
				}
				break;
			case MSG_CHAT_UPDATE:
				Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);//加载动画资源文件
				// fillAfter keeps the icon at the animation's end position until the chat click
				// clears the animation.
				shakeAnim.reset();
				shakeAnim.setFillAfter(true);//设置图片停留在结束位置
				mImgChat.startAnimation(shakeAnim);//给组件播放动画效果
				break;
			}
		}
	};

	void addSignInfoToServer() {
		LogUtil.i(TAG,"user.LOGINID=" + user.LOGINID);
		LogUtil.i(TAG,"getProductModel=" +SystemProperties.getInstance().getProductModel());
		LogUtil.i(TAG,"appid=" + DeviceInfo.getDeviceInfo(getActivity()));

			// A device already reported as signed today gets only a toast, and the server is not
			// contacted.
			if (isSignedByDevice){
				mHandle.sendEmptyMessage(MSG_ISSIGN);
			}else{
				new Thread(){
					public void run() {
						String appinfo = SystemProperties.getInstance().getProductModel();
						String checkStr = new StringBuilder().append(user.getGUID_ID()).append(appinfo).toString();
						// The token is the lowercase hex MD5 of the GUID followed directly by the
						// product model. For example, GUID "g1" and model "M" are hashed as "g1M".
						String appToken = CommonUtil.stringToMD5(checkStr).toLowerCase();
						String nResultStr = WebServiceByRest.userSignGiveCredit
							(user.getGUID_ID(),
							appinfo,
							appToken
						);
						// Sends the reply string back to the main thread, where MSG_STATE_SIGN
						// turns it into a toast and updates the button's visibility.
						mHandle.obtainMessage(MSG_STATE_SIGN,nResultStr).sendToTarget();
					}
					
				}.start();
				
		}
	}
}
