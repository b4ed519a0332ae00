/*
 * Shows the user's coin balances and payment records. init runs once the views are bound: it wires
 * ChargeListAdapter to PayRecList, shows the balances cached on the shared user, then starts two
 * background fetches. Each fetch passes its result to mHandler, which on the main thread switches
 * between the list and the empty-state layout, or writes fresh balances to both the labels and the
 * shared user.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.ChargeListAdapter;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.entity.StuCoin;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

@EFragment(value = R.layout.activity_epay)
public class FragmentMyCoin extends Fragment
{
	private final String TAG="MyCoinActivity";
	private final int UPDATE_STU_COIN = 0;
	private final int UPDATE_PAY_REC = 1;
	private LoadingDialog loadingDialog;
	private User user=MyApplication.getInstance().user;
	private ArrayList<PayRec> PayRecList=new ArrayList<PayRec>();
	private ChargeListAdapter listAdapter;
	private StuCoin stuCoin = new StuCoin();
	
	@ViewById(R.id.idCoin)
	TextView tvCoin;
	@ViewById(R.id.idNoContent)
	LinearLayout llNoContent;
	@ViewById(R.id.idGiveCoin)
	TextView tvGiveCoin;
	@ViewById(R.id.idListCharge)
	ListView ChargeListView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@AfterViews
	void init()
	{
		listAdapter=new ChargeListAdapter(this.getActivity());
		listAdapter.SetAdapterData(PayRecList);
		ChargeListView.setAdapter(listAdapter);
		// Shows the last known balances at once; UPDATE_STU_COIN replaces them when the fetch
		// returns.
		tvCoin.setText(new StringBuilder(String.valueOf(user.Coin)).toString());
		tvGiveCoin.setText(new StringBuilder(String.valueOf(user.GiveCoin)).toString());
		GetPayRecList();
		GetUserCoin();
	}
	@Background
	void GetPayRecList()
	{
		// The count is fetched first and then used as the size of a single list request starting
		// at 0.
		int nPayRectCount = WebServiceByRest.PayRecFindCount(user.LOGINID);
		final ArrayList<PayRec> rows = WebServiceByRest.PayRecFindList(user.LOGINID, 0, nPayRectCount);
		// The adapter reads PayRecList while laying out, so the rows go in on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				if(rows!=null&&rows.size()>0)
					PayRecList.addAll(rows);
				listAdapter.notifyDataSetChanged();
			}
		});
		// Sent after the post above, and the handler runs both in order, so the empty check sees
		// the rows already added.
		CommonUtil.SendMsg(mHandler, UPDATE_PAY_REC, 0);
	}
	@Background
	void GetUserCoin()
	{	
		// stuCoin is replaced here on the background thread and read by the handler once
		// UPDATE_STU_COIN arrives; a null result leaves the labels and the user untouched.
		stuCoin = WebServiceByRest.FindStuCoin(user.LOGINID);
		LogUtil.i(TAG, "stuCoin" + stuCoin);
		if (null != stuCoin)
			LogUtil.i(TAG, "stuCoin" + stuCoin.Coin);
		CommonUtil.SendMsg(mHandler, UPDATE_STU_COIN, 0);
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			// Dispatches on arg1 rather than what, so senders must put the code there.
			switch (msg.arg1) 
			{
			case UPDATE_PAY_REC:
				if (PayRecList.size() == 0) 
				{
					ChargeListView.setVisibility(View.GONE);
					llNoContent.setVisibility(View.VISIBLE);
				}
				else
				{
					ChargeListView.setVisibility(View.VISIBLE);
					llNoContent.setVisibility(View.GONE);
					listAdapter.notifyDataSetChanged();
				}
				break;
			case UPDATE_STU_COIN:
				if (stuCoin != null) 
				{
					tvCoin.setText(new StringBuilder(String.valueOf((int) stuCoin.Coin)).toString());
					tvGiveCoin.setText(new StringBuilder(String.valueOf(stuCoin.GiveCoin)).toString());
					// The cast truncates stuCoin.Coin to an int before it reaches both the label
					// and the shared user.
					user.Coin=(int) stuCoin.Coin;
					user.GiveCoin=stuCoin.GiveCoin;
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reuses one dialog until stopLoadingDialog clears it, so only the message given at creation
	 * is shown.
	 */
	@UiThread
	void startLoadingDialog(String LoadingStr) 
	{
		if (loadingDialog == null) 
		{
			loadingDialog = LoadingDialog.createDialog(this.getActivity(),R.style.LoadingCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}
	@UiThread
	void stopLoadingDialog() 
	{
		if (loadingDialog != null) 
		{
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
