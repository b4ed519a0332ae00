/*
 * Shows the user's credit tasks, as returned by WebServiceByRest.getSignTaskList, in a
 * slide-expandable list. onActivityCreated binds a CreditTaskAdapter to mTaskInfoList and then
 * calls userCreditTaskList, which fetches the tasks on a plain thread and hands them to the main
 * thread through mHandler. The adapter holds the same list object as the fragment, so appending to
 * mTaskInfoList and calling notifyDataSetChanged is what fills the rows. For each row the adapter
 * picks the next part milestone the user has not reached and shows progress against it; when there
 * is none it shows a button, and for action 3001 that button opens PersonalInfoActivity_ and
 * finishes the host activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CreditTaskInfo;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.slideexpandlistview.sample.ActionSlideExpandableListView;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentAdvancedTask extends Fragment {

	private static final String TAG = FragmentAdvancedTask.class
			.getSimpleName();
	private LoadingDialog loadingDialog;
	/**
	 * Set in onAttach; it is the context for the dialog, the toast and the PersonalInfoActivity_
	 * intent, so those paths need the fragment to be attached.
	 */
	private Activity mActivity;
	private View mView;
	private ActionSlideExpandableListView mListView;
	private CreditTaskAdapter mAdapter;
	private int mCurrentPosition = -1;
	/**
	 * Read once when the fragment object is constructed, so it holds the application's user at
	 * that moment; its GUID_ID and LOGINID are sent with the task request.
	 */
	private User mUserInfo = MyApplication.getInstance().user;
	/**
	 * Shared by reference with CreditTaskAdapter and only appended to on the main thread; nothing
	 * here clears it, so each call of userCreditTaskList adds its results after the existing ones.
	 */
	private List<CreditTaskInfo> mTaskInfoList = new ArrayList<CreditTaskInfo>();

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.credit_task_list, container, false);
		mListView = (ActionSlideExpandableListView) mView
				.findViewById(R.id.credittask_list);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before userCreditTaskList runs, because both the posted Runnable
		// and MSG_REFRESH_DAPTER call mAdapter.notifyDataSetChanged.
		mAdapter = new CreditTaskAdapter(getActivity(), mTaskInfoList);
		mListView.setAdapter(mAdapter);

		userCreditTaskList();
	}
	
	void userCreditTaskList() {
		// The network call runs on its own thread, and its results reach the UI only through
		// mHandler, which is bound to the looper of the thread that created the fragment.
		new Thread() {
			public void run() {
				super.run();
				
				List<CreditTaskInfo> signTaskList = WebServiceByRest
						.getSignTaskList(mUserInfo.getGUID_ID(),
								mUserInfo.getLOGINID(), 3000, 6000);
				
				// Logging tolerates a null result; the same null case then falls through to
				// MSG_NOT_TASK below.
				if (signTaskList != null) {
					for (int i = 0; i < signTaskList.size(); i++) {
						LogUtil.i(TAG,
								"xxx- signTask:"
										+ signTaskList.get(i).getRuleName());
					}
				}
				
				if (signTaskList != null && signTaskList.size() != 0) {
					// The adapter reads mTaskInfoList while laying out, so the tasks go in on the main thread.
					mHandler.post(new Runnable() {
						public void run() {
							mTaskInfoList.addAll(signTaskList);
							mAdapter.notifyDataSetChanged();
						}
					});
					// A Handler runs posted Runnables and sent messages in the order they were
					// queued, so this refresh is handled after the addAll above.
					mHandler.sendEmptyMessage(MSG_REFRESH_DAPTER);
				} else {
					// A null reply and an empty reply are treated alike: the list stays as it was
					// and a toast reports that there are no tasks.
					mHandler.sendEmptyMessage(MSG_NOT_TASK);
				}
			}
		}.start();
	}
	
	/**
	 * The dialog is built and given its message only when none exists, so a second call before
	 * stopLoadingDialog keeps the first message; the user cannot cancel it, and it is not shown
	 * once the host activity is finishing.
	 */
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(mActivity,
					R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
			loadingDialog.setCancelable(false);
		}
		if (!mActivity.isFinishing())
			loadingDialog.show();
	}

	void stopLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Clearing the field makes the next startLoadingDialog build a new dialog with the new
		// message.
		loadingDialog = null;
	}
	
	private final static int MSG_STOP_DIALOG = 0x01;
	private final static int MSG_REFRESH_DAPTER = 0x02;
	private final static int MSG_REFRESH_SIGN_TASK = 0x03;
	private final static int MSG_NOT_TASK = 0x04;
	private final static int MSG_SIGN_STATE = 0x05;
	private final static int MSG_SIGN_SUCCESS = 0x06;
	/**
	 * A Handler built with no arguments uses the looper of the constructing thread; only
	 * MSG_REFRESH_DAPTER and MSG_NOT_TASK do anything, and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_DAPTER:
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_NOT_TASK:
				ToastUtil.makeToast(mActivity, "没有任务信息");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Renders one row per CreditTaskInfo from the list it is given, keeping a reference rather
	 * than a copy, so the fragment's changes show up after notifyDataSetChanged.
	 */
	public class CreditTaskAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CreditTaskInfo> mTaskList;
		private Context context;

		public CreditTaskAdapter(Context context, List<CreditTaskInfo> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			mTaskList = list;
		}

		// 比较器
		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CreditTaskInfo.PartCredit p1 = (CreditTaskInfo.PartCredit) o1;
				CreditTaskInfo.PartCredit p2 = (CreditTaskInfo.PartCredit) o2;
				// Orders parts by ascending RSort, so getView's scan meets the lowest-RSort parts
				// first.
				return p1.RSort - p2.RSort;
			}
		};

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

		// 控件点击
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the state label carries a CreditTaskInfo tag, set in getView's unfinished
				// branch, so clicks on anything else do nothing; of all tasks, only action id 3001
				// leads somewhere, and the host activity is finished after the new one starts.
				if (v.getTag() instanceof CreditTaskInfo) {
					CreditTaskInfo task = (CreditTaskInfo) v.getTag();
					if (task.getActionId() == 3001) {// 完善资料
						Intent intent = new Intent(mActivity, PersonalInfoActivity_.class);
						startActivity(intent);
						mActivity.finish();
					}
				}

			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			CreditTaskInfo.PartCredit part = null;
			// Rows are recycled: a new row stores its child views in a HolderView kept as the
			// row's tag, and a reused row reads them back instead of searching again.
			if (convertView == null) {
				holder = new HolderView();
				convertView = mInflater
						.inflate(R.layout.credittask_item, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.credittask_name_tv);
				holder.tvSroce = (TextView) convertView
						.findViewById(R.id.credittask_score_tv);
				holder.tvState = (TextView) convertView
						.findViewById(R.id.credittask_state_tv);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.credittask_count_tv);
				holder.lyDescribe = (LinearLayout) convertView
						.findViewById(R.id.credit_describe_ly);
				holder.tvDescribe = (TextView) convertView
						.findViewById(R.id.credit_describe_tv);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			final CreditTaskInfo info = mTaskList.get(position);
			if (info != null) {
				List<CreditTaskInfo.PartCredit> partList = info.mPartTaskList;
				// Each getView sorts info.mPartTaskList in place, then takes the first part whose
				// RAction is above actionCount. Example: RAction values 3, 5 and 10 in RSort order
				// with actionCount 4 select the part with RAction 5.
				if (partList.size() != 0) {
					Collections.sort(info.mPartTaskList, comparator);// 排序
					for (int i = 0; i < partList.size(); i++) {
						if (info.actionCount < partList.get(i).RAction) {
							part = partList.get(i);
							break;
						}
					}
				}
				holder.tvName.setText(info.getRuleName());
				// This base score is replaced by the part's RIntegral when a next part is found
				// below.
				holder.tvSroce.setText("+" + String.valueOf(info.getIntegral()));
				holder.tvDescribe.setText(info.RuleComment);

				// A finished task shows CycleAction over itself and a plain gray label with no
				// click handler. The background and listener are reset here because the recycled
				// row may have shown an unfinished task.
				if (info.getCycleSchedule().equals("yes")) {// 任务完成
					holder.tvState.setText("已完成");
					holder.tvState.setVisibility(View.VISIBLE);
					holder.tvCount.setText(info.CycleAction + "/"
							+ info.CycleAction);
					holder.tvState.setBackgroundDrawable(null);
					holder.tvState
							.setTextColor(context.getResources().getColor(
									R.color.gray));
					holder.tvState.setOnClickListener(null);
				} else {// 任务未完成
					// With a part found, progress is measured against it (actionCount 4 and
					// RAction 5 show 4/5) and the label is hidden. With none, progress is measured
					// against CycleAction and the label becomes a clickable button tagged with
					// this task.
					if (part != null) {
						holder.tvState.setVisibility(View.INVISIBLE);
						holder.tvCount.setText(info.getActionCount() + "/"
								+ part.RAction);
						holder.tvSroce.setText("+"
								+ String.valueOf(part.RIntegral));
					} else {
						holder.tvCount.setText(info.getActionCount() + "/"
								+ info.CycleAction);
						holder.tvState.setText("去完成");
						holder.tvState.setVisibility(View.VISIBLE);
						holder.tvState
								.setBackgroundResource(R.drawable.mark_ocr_background_selector);
						holder.tvState.setTextColor(context.getResources()
								.getColor(R.color.sign_tv_color));
						holder.tvState.setOnClickListener(mOnClickListener);
						holder.tvState.setTag(info);
					}
				}
			}
			return convertView;
		}

		class HolderView {
			TextView tvName;
			TextView tvSroce;
			TextView tvState;
			TextView tvCount;
			LinearLayout lyDescribe;
			TextView tvDescribe;
		}
	}
}
