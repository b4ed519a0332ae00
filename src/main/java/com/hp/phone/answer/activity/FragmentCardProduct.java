/*
 * Lists card products from WebServiceByRest.CardProdeuctFindList in a GridView and starts a
 * payment for the selected one. Once the views are bound, init attaches the adapter to
 * CardProductList and calls LoadCardProductInfo, which fills and sorts that list and then signals
 * mHandler to refresh. The buy button calls GetPayInfoFormServer, which records a PayRec on the
 * server. A reply that is not a known status code goes to mHandler as REQUEST_ALIPAY, where its
 * signature is checked before epay.android_pay is called. The @Background and @UiThread methods
 * depend on FragmentCardProduct_ to run on the right thread; called directly on this class, they
 * run on the caller's thread.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.CardProductListAdapter;
import com.hp.phone.answer.ePay.epay;
import com.hp.phone.answer.entity.PayCardProduct;
import com.hp.phone.answer.entity.PayRec;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@EFragment(R.layout.activity_cardproduct)
public class FragmentCardProduct extends Fragment {

	private final String TAG = "CardProductActivity";

	@ViewById(R.id.lv_card)
	GridView CardProductListView;

	private Activity mActivity;
	private LoadingDialog loadingDialog;
	private CardProductListAdapter listAdapter;
	/**
	 * These codes travel in Message.arg1, not what, because handleMessage switches on arg1.
	 */
	private final int UPDATE_CARDPRODUCT_LIST = 1;
	private final int REQUEST_ALIPAY = 2;
	private final int PAYTYPE_IPHONE = 3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shown during creation and dismissed in the UPDATE_CARDPRODUCT_LIST handling once
		// products arrive.
		startLoadingDialog("正在加载充值方案中,请稍候...");
	}
	
	/**
	 * Handed to the adapter in init; LoadCardProductInfo replaces its contents, and
	 * UPDATE_CARDPRODUCT_LIST makes the grid redraw them.
	 */
	private ArrayList<PayCardProduct> CardProductList = new ArrayList<PayCardProduct>();

	/**
	 * payRec and orderCode are set by GetPayInfoFormServer and read later in the REQUEST_ALIPAY
	 * handling, so the signature check uses the GUID of the most recent request.
	 */
	private PayRec payRec;
	private String orderCode = "";
	private boolean bPay = false;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case UPDATE_CARDPRODUCT_LIST:
				stopLoadingDialog();
				listAdapter.notifyDataSetChanged();
				break;
			case REQUEST_ALIPAY:
				listAdapter.getSelectItem();
				String StrRet = (String) msg.obj;
				// The reply is split on a literal pipe, escaped because split takes a regex, into
				// status code, amount and signature; "1000|9.90|sig" gives amount 9.90. Payment
				// goes ahead only if the code is 1000 and the signature equals the MD5 of code,
				// amount and this PayRec's GUID.
				String[] tip = StrRet.split("\\|");
				LogUtil.i(TAG, "tip[0] = " + tip[0]);
				LogUtil.i(TAG, "tip[1] = " + tip[1]);
				LogUtil.i(TAG, "tip[2] = " + tip[2]);

				String md5 = CommonUtil.stringToMD5(tip[0] + tip[1]
						+ payRec.GUID_ID);
				LogUtil.i(TAG, "md5 = " + md5);

				if (tip[0].equals("1000") && tip[2].equals(md5)) {

					 epay epay1=new epay(mActivity);
					 // BigDecimal parses the decimal text, and its double value is passed along
					 // with the orderCode of the current request.
					 double cost= new BigDecimal(tip[1]).doubleValue();
					 epay1.android_pay(cost,orderCode);

				} else {
					InfoToast("请求充值数据错误,无法充值");
				}
				break;
			default:
				break;
			}
		}
	};
	class SortByOrderIndex implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			PayCardProduct card1 = (PayCardProduct) o1;
			PayCardProduct card2 = (PayCardProduct) o2;
			// A three-way comparison that gives ascending OrderIndex, with equal indexes comparing
			// as 0.
			return card1.OrderIndex < card2.OrderIndex ? -1
					: card1.OrderIndex == card2.OrderIndex ? 0 : 1;
		}
	}

	@AfterViews
	void init() {
		// Item clicks only mark a selection in the adapter; payment starts from the buy button,
		// which reads that selection.
		listAdapter = new CardProductListAdapter(getActivity());
		listAdapter.setData(CardProductList);
		CardProductListView.setAdapter(listAdapter);
		CardProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listAdapter.select(position);
			}
		});

		LoadCardProductInfo();
	}

	@Background
	void LoadCardProductInfo() {
		ArrayList<PayCardProduct> listtemp = new ArrayList<PayCardProduct>();

		listtemp = WebServiceByRest.CardProdeuctFindList();
		// A null or empty reply leaves the current list as it was and sends no refresh.
		if (listtemp != null && listtemp.size() > 0) {
			CardProductList.clear();
			CardProductList.addAll(listtemp);
			Collections.sort(CardProductList, new SortByOrderIndex());
			CommonUtil.SendMsg(mHandler, UPDATE_CARDPRODUCT_LIST, 0);
		}
	}

	@UiThread
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(mActivity,
					R.style.LoadingCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		if (!getActivity().isFinishing())
			loadingDialog.show();
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	public long get_round(int min, int max) {
		// Math.random is in [0, 1), so the scaled value lies in [min, max), and rounding makes
		// both ends reachable; with 1111 and 9999 the result runs from 1111 to 9999.
		long ran = Math.round((Math.random() * (max - min) + min));
		return ran;

	}

	public String get_order_id() {// 生成商品订单号
		long ran = get_round(1111, 9999);
		long ran_one = get_round(1111, 9999);
		String order_num = "";
		// The parts are joined as text, not added: random 1234, time 5678 and random 4321 give
		// "123456784321".
		order_num = order_num + ran + System.currentTimeMillis() + ran_one;
		return order_num;
	}

	@Background
	void GetPayInfoFormServer() {
		PayCardProduct cardProduct = listAdapter.getSelectItem();
		payRec = new PayRec();
		// A new GUID for each request; it also enters the signature that is checked when the
		// server replies.
		payRec.GUID_ID = UUID.randomUUID().toString();// 充值纪录GUID
		payRec.PayType = PAYTYPE_IPHONE;
		payRec.PGUID_ID = cardProduct.GUID_ID;//充值方案GUID
		payRec.Stu = MyApplication.getInstance().user.LOGINID;//用户
		payRec.Status = 0x01;
		orderCode = get_order_id();
		payRec.OrderCode = orderCode;
		// AppToken is the MD5 of the user's login, the product GUID and the order code, joined in
		// that order.
		payRec.AppToken = CommonUtil.stringToMD5(payRec.Stu + payRec.PGUID_ID
				+ orderCode);
		String nRetStr = WebServiceByRest.AddPayRecToServer(payRec);
		LogUtil.i(TAG, "AddPayRecToServer nRetStr" + nRetStr);
		String nToastStr;
		// A reply that matches a status key is only shown as a toast, including a bare 1000; any
		// other reply is treated as the pipe-separated payment data.
		if (sResultStatus.containsKey(nRetStr)) {
			nToastStr = (String) sResultStatus.get(nRetStr);
			InfoToast(nToastStr);
		} else {
			Message msg = new Message();
			msg.arg1 = REQUEST_ALIPAY;
			msg.obj = nRetStr;
			mHandler.sendMessage(msg);
		}
	}

	@UiThread
	void InfoToast(String StrMessage) {
		Toast.makeText(mActivity, StrMessage, Toast.LENGTH_LONG).show();
	}

	@Click({ R.id.btn_buy, R.id.idBtnClose})
	void OnClick(View v) {
		// Both buttons are routed here, but only btn_buy does anything.
		if (v.getId() == R.id.btn_buy) {
			bPay = true;
			GetPayInfoFormServer();
		}
	}

	/**
	 * Maps server reply strings to the toast text shown for each of them.
	 */
	private static final Map<String, String> sResultStatus = new HashMap<String, String>();
	static {
		sResultStatus.put("1000", "请求成功");
		sResultStatus.put("1001", "服务器没有找到充值方案");
		sResultStatus.put("1002", "请求失败");
		sResultStatus.put("1003", "非法操作");
		sResultStatus.put("1004", "账号不存在");
		sResultStatus.put("1009", "其他未知错误");
		sResultStatus.put("", "请求服务器异常,请稍候重试");
	}
}
