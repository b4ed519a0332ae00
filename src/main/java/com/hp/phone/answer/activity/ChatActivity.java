/*
 * Shows the signed-in user's chat history in a list and lets them send, copy and delete messages.
 * init sets up the popups, then GetChatMsgFromServer fetches a message count and that many
 * messages in the background and appends them to mDataArrays, the list the adapter displays.
 * Sending builds a ChatMsgEntity, appends it on the UI thread, refreshes the list and then posts
 * it to the server. A long click on a row arrives in mHandler, which records the row index and
 * opens one of two popups; onItemClick then copies or deletes the message at that index.
 */
package com.hp.phone.answer.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.ChatMsgViewAdapter;
import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.ActionItem;
import com.hp.phone.answer.widget.ChatPopup;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements ChatPopup.OnItemOnClickListener{

    private final String TAG = "ChatActivity";
    private ChatMsgViewAdapter mAdapter = null;
    /**
     * Backing list shared with ChatMsgViewAdapter; the adapter only redraws on
     * notifyDataSetChanged, so each change here is followed by a refresh.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private User user = MyApplication.getInstance().user;
	private Context context;
	
	private ChatPopup chatTeacherPopup;
	private ChatPopup chatStuentPopup;  
	private ClipboardManager cManager;
	
	/**
	 * Index of the last long-clicked row, set by mHandler and read later by onItemClick and
	 * DeleteChatMessage.
	 */
	protected int nLongClickMsgItem = 0;
	protected boolean isComMsg = false;

	@ViewById(R.id.et_sendmessage)
	EditText etSendMsg;
	
	@ViewById(R.id.lv_chat)
	ListView lvChat;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Receives messages from the adapter and from CommonUtil.SendMsg and dispatches on arg1, not
	 * on what; arg2 carries the row position for a long click.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{			
			// long click on a message item
			case 10:
				LogUtil.i(TAG, "@@ activity MSG_LONG_CLICK");
				nLongClickMsgItem = msg.arg2;
				LogUtil.i(TAG, "@@ activity nLongClickMsgItem = " + nLongClickMsgItem);
	        	// Guards against an index past the end, e.g. arg2 = 5 with 5 messages; the click
	        	// is then only logged and no popup opens.
	        	if (nLongClickMsgItem >= mDataArrays.size())
	        	{
	        		LogUtil.e("11", "activity MSG_LONG_CLICK msg.arg2 is error = " + msg.arg2 + " mDataArrays.size() = " + mDataArrays.size());
	        		break;
	        	}
	        	
	        	// True picks the popup with Copy only; false, the type AddMessageToServer gives
	        	// the user's own messages, picks the one with Copy and Delete, so only those
	        	// messages offer deletion.
	        	isComMsg = mDataArrays.get(nLongClickMsgItem).getMsgType();
        		if (isComMsg)
        		{
        			chatTeacherPopup.showInCenter(lvChat);  
        		}
        		else
        		{
        			chatStuentPopup.showInCenter(lvChat);  
        		}
				break;
			// refresh the message list
			case 11:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	
	@AfterViews
	void init()
	{
		new TitleBar(this, R.id.titlebar).setTitle("在线互动");
		context = this;
		cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing network only warns here; loading still goes ahead and any failure ends in
		// GetChatMsgFromServer's catch.
		if (!NetUtil.checkNet(this)) {
				ToastUtil.showShortText(context, R.string.chat_no_net);
		}
		// initView has to run before initData, because initData adds actions to the popups
		// initView creates.
		initView();
		initData();
	}
	
	private void SendMsg()
	{		
		if (!NetUtil.checkNet(this))
		{
			ToastUtil.showShortText(context, R.string.chat_no_net_send_fail);
		}
		else
		{
			AddMessageToServer();
		}
	}
	
	@UiThread
	void UpdateMsgAdapter()
	{
		// The adapter is created lazily on the first refresh, so messages loaded before then
		// appear once it is attached.
		if (mAdapter == null)
		{
			mAdapter = new ChatMsgViewAdapter(this, mHandler, mDataArrays);
			lvChat.setAdapter(mAdapter);
		}
		etSendMsg.setText("");
		// Scrolls to the newest message; with an empty list the position is -1.
		lvChat.setSelection(mAdapter.getCount() - 1);
		// Code 11 is the refresh case in mHandler's switch.
		CommonUtil.SendMsg(mHandler, 11, 0);
	}
	
	@UiThread
	void ShowToastWithUiThread(String str)
	{
		ToastUtil.showShortText(context, str);
	}
	
	@UiThread
	void ShowToastWithUiThread(int iStrId)
	{
		ToastUtil.showShortText(context, iStrId);
	}
	
	@Background
	void AddMessageToServer()
	{	
		try
		{
			
			String contString = etSendMsg.getText().toString();
			// An empty field gives a toast instead of a message; whitespace-only text still counts
			// as content.
			if (contString.length() > 0)
			{
				final ChatMsgEntity entity = new ChatMsgEntity();
				entity.GUID_ID = UUID.randomUUID().toString();
				entity.setName(user.LOGINID);
				entity.setDate(DateTimeUtil.getCurTimeToStringWithSecond());
				entity.setMsgType(false);
				entity.setText(contString);
				
				// The entity joins the list on the UI thread before UpdateMsgAdapter's posted
				// refresh, so it is shown even if the server call below fails; a failure only
				// raises a toast.
				runOnUiThread(new Runnable() {
					public void run() {
						mDataArrays.add(entity);
					}
				});
				UpdateMsgAdapter();
				
				if (!WebServiceByRest.MSG_Add(entity))
					ShowToastWithUiThread(R.string.chat_send_fail);
			}
			else
			{
				ShowToastWithUiThread(R.string.chat_send_empty);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowToastWithUiThread(R.string.chat_send_fail);
		}
		
	}
	
	@Click({R.id.btn_send})
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			SendMsg();
			break;
		default:
			break;
		}
	}
	
	public void initData() {  
		// Action order fixes the positions onItemClick receives: 0 is Copy in both popups, 1 is
		// Delete in the student popup only.
		chatTeacherPopup.addAction(new ActionItem(this, R.string.chat_copy, 0));  
		chatStuentPopup.addAction(new ActionItem(this, R.string.chat_copy, 0)); 
		chatStuentPopup.addAction(new ActionItem(this, R.string.chat_delete, 0)); 
		
		chatTeacherPopup.setItemOnClickListener(this);
		chatStuentPopup.setItemOnClickListener(this);
		
        GetChatMsgFromServer();
	}
	
	@Background
	void GetChatMsgFromServer()
	{
		try
        {
        	startLoadingDialog("正在加载聊天记录,请稍等...");
        	//取消所有消息更新状态(接收消息提醒)
        	WebServiceByRest.CancelMsgUpdataState(user.LOGINID);
        	// The count is used as the page size, so one request from offset 0 returns the whole
        	// history.
        	int nCount = WebServiceByRest.FindChatMsgCount(user.LOGINID);  
    		LogUtil.e(TAG, "FIND CHAT mSG COUNT = " + nCount);
    		final List<ChatMsgEntity> history = WebServiceByRest.MSG_FindList(user.LOGINID, 0, nCount);
    		runOnUiThread(new Runnable() {
    			public void run() {
    				mDataArrays.addAll(history);
    				// The adapter may not exist yet on the first load; UpdateMsgAdapter below
    				// creates and attaches it.
    				if (mAdapter != null)
    					mAdapter.notifyDataSetChanged();
    			}
    		});
    		LogUtil.e(TAG, "FIND CHAT mSG mDataArrays.size = " + mDataArrays.size());
    	
        	stopLoadingDialog();
        	UpdateMsgAdapter();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// On failure the dialog is closed but the list stays as it was.
        	stopLoadingDialog();
        }
	}

	public void initView() {  

		chatTeacherPopup = new ChatPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT);
		chatStuentPopup = new ChatPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT);
	

	}

	@Override  
	public void onItemClick(ActionItem item, int position) {  
		
		// Uses the index saved by mHandler's long-click case; position only selects the action.
		ChatMsgEntity msgEntity = mDataArrays.get(nLongClickMsgItem);
		switch (position) {  
			case 0:
				//复制消息
				cManager.setText(msgEntity.getText());
				break;
			case 1:
				DeleteChatMessage(msgEntity);
				break;

			default:  
				break;  
		}  

	}
	
	@Background
	void DeleteChatMessage(ChatMsgEntity msgEntity)
	{
		try
		{
			
			// A message with an empty GUID is left in place and no toast appears.
			if (msgEntity.GUID_ID.length() != 0)
			{
				if (WebServiceByRest.MSG_Delete(msgEntity.GUID_ID))
				{
					// The row is removed locally only after the server confirms the delete.
					mDataArrays.remove(nLongClickMsgItem);
					CommonUtil.SendMsg(mHandler, 11, 0);
				}
				else
				{
					ShowToastWithUiThread(R.string.chat_del_msg_fail);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
	@UiThread
	void startLoadingDialog(String LoadingStr) {
		// The text is set only when a dialog is created; stopLoadingDialog clears the field so the
		// next start builds a fresh dialog with the new text.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(
					this, R.style.LoadingCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent for usage analytics.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
