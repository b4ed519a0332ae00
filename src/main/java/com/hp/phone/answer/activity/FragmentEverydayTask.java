/*
 * Shows the user's daily credit tasks in an expandable list and lets them act on unfinished ones.
 * After the activity is created, it opens a loading dialog that can't be cancelled, binds
 * CreditTaskAdapter to mTaskInfoList and fetches the tasks on a worker thread. Results come back
 * through mHandler, which refreshes the adapter, closes the dialog or shows toasts. Tapping an
 * unfinished task either starts the sign-in request through userSign on another thread or opens
 * MainActivity. mTaskInfoList is the one list shared by the fetch, the sign-in update and the
 * adapter.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CreditTaskInfo;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.slideexpandlistview.sample.ActionSlideExpandableListView;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentEverydayTask extends Fragment {
	private static final String TAG = FragmentEverydayTask.class.getSimpleName();
	
	private static final int MSG_STOP_DIALOG = 1;
	private static final int MSG_REFRESH_DAPTER = 2;
	private static final int MSG_REFRESH_SIGN_TASK = 3;
	private static final int MSG_NOT_TASK = 4;
	private static final int MSG_SIGN_STATE = 5;
	private static final int MSG_SIGN_SUCCESS = 6;
	
	private Activity mActivity;
	/**
	 * Read once when the fragment is constructed; userSign adds awarded credit to this shared
	 * object's Integral.
	 */
	private User mUserInfo = MyApplication.getInstance().user;
	private View mView;
	
	private ActionSlideExpandableListView mListView;
	private CreditTaskAdapter mAdapter;
	
	private LoadingDialog loadingDialog;
	private List<CreditTaskInfo> mTaskInfoList = new ArrayList<CreditTaskInfo>();
	
	/**
	 * Maps the reply of a failed sign-in to the toast text shown for MSG_SIGN_STATE; the whole
	 * reply string is the lookup key.
	 */
	private static HashMap<String, String> sResultStatus = new HashMap<String, String>();
	static {
		sResultStatus.put("1000", "签到成功");
		sResultStatus.put("1001", "appToken不合法");
		sResultStatus.put("1002", "用户不存,请确定");
		sResultStatus.put("1003", "用户今日已签到");
		sResultStatus.put("1004", "appInfo不符");
		sResultStatus.put("1005", "积分任务方案不符");
		sResultStatus.put("1006", "其他未知错误");
		sResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.credit_task_list, container, false);
		mListView = (ActionSlideExpandableListView) mView.findViewById(R.id.credittask_list);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoadingDialog("正在加载任务信息,请稍等...");
		// The adapter holds mTaskInfoList itself, not a copy, so later additions appear after
		// notifyDataSetChanged; the dialog opened above stays until the fetch sends
		// MSG_STOP_DIALOG.
		mAdapter = new CreditTaskAdapter(getActivity(), mTaskInfoList);
		mListView.setAdapter(mAdapter);
		userCreditTaskList();
	}

	public class CreditTaskAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<CreditTaskInfo> mTaskList;

		public CreditTaskAdapter(Context context, List<CreditTaskInfo> taskList) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			mTaskList = taskList;
		}

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// A fresh row is inflated and its five text views are cached in a HolderView tag; a
			// recycled row gets them back from getTag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.credittask_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.credittask_name_tv);
				holder.tvSroce = (TextView) convertView.findViewById(R.id.credittask_score_tv);
				holder.tvState = (TextView) convertView.findViewById(R.id.credittask_state_tv);
				holder.tvCount = (TextView) convertView.findViewById(R.id.credittask_count_tv);
				holder.tvDescribe = (TextView) convertView.findViewById(R.id.credit_describe_tv);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			CreditTaskInfo task = mTaskList.get(position);
			if (task != null) {
				holder.tvName.setText(task.getRuleName());
				holder.tvSroce.setText("+" + String.valueOf(task.getIntegral()));
				holder.tvDescribe.setText(task.RuleComment);
				// A finished task ("yes") shows CycleAction/CycleAction, e.g. 3/3, and its
				// background and click listener are cleared, since a recycled row may still carry
				// them from an unfinished task.
				if (task.getCycleSchedule().equals("yes")) {
					holder.tvState.setText("已完成");
					holder.tvCount.setText(task.CycleAction + "/" + task.CycleAction);
					holder.tvState.setBackgroundDrawable(null);
					holder.tvState.setTextColor(context.getResources().getColor(R.color.gray));
					holder.tvState.setOnClickListener(null);
				} else {
					holder.tvState.setText("去完成");
					// An unfinished task shows its progress as ActionCount/CycleAction, e.g. 1/3,
					// and stores itself in the button's tag for mOnClickListener to read.
					holder.tvCount.setText(task.getActionCount() + "/" + task.CycleAction);
					holder.tvState.setBackgroundResource(R.drawable.mark_ocr_background_selector);
					holder.tvState.setTextColor(context.getResources().getColor(R.color.sign_tv_color));
					holder.tvState.setOnClickListener(mOnClickListener);
					holder.tvState.setTag(task);
				}
			}
			return convertView;
		}
		
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes by action id: 1001 hands the task to mHandler, which starts the sign-in
				// request, 1004 opens MainActivity with main=2, and 1002 or 1003 open it with
				// main=1 and also finish the host activity; other ids do nothing.
				if (v.getTag() instanceof CreditTaskInfo) {
					CreditTaskInfo task = (CreditTaskInfo) v.getTag();
					if (task.getActionId() == 1001) {
						mHandler.obtainMessage(MSG_REFRESH_SIGN_TASK, task).sendToTarget();
					} else if (task.getActionId() == 1004) {
						Intent i = new Intent(mActivity, MainActivity.class);
						i.putExtra("main", 2);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else if (task.getActionId() == 1002 || task.getActionId() == 1003) {
						Intent i = new Intent(mActivity, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("main", 1);
						startActivity(i);
						mActivity.finish();
					}
				}
			}
			
		};
		
		class HolderView {
			TextView tvName;
			TextView tvSroce;
			TextView tvState;
			TextView tvCount;
			TextView tvDescribe;
		}
	}
	
	private void userSign(final CreditTaskInfo task) {
		new Thread() {
			public void run() {
				// The token is the lowercased MD5 of the user's GUID followed by the product
				// model, and it is sent along with both values.
				String appinfo = SystemProperties.getInstance().getProductModel();
				String checkStr =  mUserInfo.getGUID_ID() + appinfo;
				String appToken = CommonUtil.stringToMD5(checkStr).toLowerCase();
				String ret = WebServiceByRest.userSignGiveCredit(mUserInfo.getGUID_ID(), appinfo, appToken);
				// A reply starting with 1000 carries the awarded credit after a '|', so "1000|5"
				// gives integral 5; the matching task is marked done with its count set to
				// CycleAction, and the credit is added to the shared user.
				if (ret.startsWith("1000")) {
					String tip[] = ret.split("\\|");
					int integral = Integer.parseInt(tip[1]);
					for (int i = 0; i < mTaskInfoList.size(); i++) {
						CreditTaskInfo listTask = mTaskInfoList.get(i);
						if (listTask.getActionId() == task.ActionId) {
							listTask.setActionCount(task.getCycleAction());
							listTask.setCycleSchedule("yes");
							mTaskInfoList.set(i, listTask);
							mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
						}
					}
					mUserInfo.Integral += integral;
					mHandler.obtainMessage(MSG_SIGN_SUCCESS, integral).sendToTarget();
				} else {
					// Any other reply goes to MSG_SIGN_STATE to be looked up in sResultStatus; the
					// dialog is closed in both branches.
					mHandler.obtainMessage(MSG_SIGN_STATE, ret).sendToTarget();
				}
				mHandler.sendEmptyMessage(MSG_STOP_DIALOG);
			}
		}.start();
	}
	
	void userCreditTaskList() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Runs off the main thread because it waits on the network; a null or empty result
				// only raises the no-task toast.
				List<CreditTaskInfo> signTaskList = WebServiceByRest.getSignTaskList(mUserInfo.getGUID_ID(),mUserInfo.getLOGINID(),1000,3000);
				if (signTaskList != null) {
					for (int i = 0; i < signTaskList.size(); i++) {
						LogUtil.i(TAG, "xxx- signTask:" + signTaskList.get(i).getRuleName());
					}
				}
				if (signTaskList == null || signTaskList.size() == 0) {
					mHandler.sendEmptyMessage(MSG_NOT_TASK);
				} else {
					// The adapter reads mTaskInfoList while laying out, so the tasks go in on the main thread.
					mHandler.post(new Runnable() {
						public void run() {
							mTaskInfoList.addAll(signTaskList);
							mAdapter.notifyDataSetChanged();
						}
					});
					// Handler messages run in the order they are sent, so this refresh and the
					// dialog dismissal below come after the posted addAll.
					mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
				}
				mHandler.sendEmptyMessage(MSG_STOP_DIALOG);
			}
		}.start();
	}

	/** 显示加载 Dialog **/
	void startLoadingDialog(String LoadingStr) {
		// The dialog is built once and reused until stopLoadingDialog clears it, so the message is
		// only set at creation; a call made while a dialog exists keeps the earlier text.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(mActivity,R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
			loadingDialog.setCancelable(false);
		}
		if (!mActivity.isFinishing()) {
			loadingDialog.show();
		}
	}

	/** 隐藏加载 Dialog **/
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared so that the next startLoadingDialog builds a new dialog with its own message.
		loadingDialog = null;
	}
	
	/**
	 * The no-argument constructor binds it to the looper of the thread that builds the fragment,
	 * so worker threads reach the views only through here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_DIALOG:
				stopLoadingDialog();
				break;
			case MSG_REFRESH_DAPTER:
				mAdapter.notifyDataSetChanged();
				break;
			// Shows the non-cancelable dialog while userSign runs; userSign closes it with
			// MSG_STOP_DIALOG.
			case MSG_REFRESH_SIGN_TASK:
				if (msg.obj instanceof CreditTaskInfo) {
					startLoadingDialog("在正提交信息,请稍等...");
					CreditTaskInfo task = (CreditTaskInfo) msg.obj;
					userSign(task);
				}
				break;
			case MSG_NOT_TASK:
				ToastUtil.makeToast(mActivity, "没有任务信息");
				break;
			case MSG_SIGN_STATE:
				String result = sResultStatus.get(msg.obj.toString());
				ToastUtil.makeToast(mActivity, result);
				break;
			// msg.obj is the Integer credit that userSign parsed from the reply.
			case MSG_SIGN_SUCCESS:
				if (msg.obj.toString() != null) {
					ToastUtil.showLongText(mActivity, "签到成功," + "赠送" + msg.obj.toString() + "积分!");
				}
				break;
			}
		}
	};
}
