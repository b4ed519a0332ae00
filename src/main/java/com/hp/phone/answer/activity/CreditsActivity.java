/*
 * Shows two grids of exchangeable items: the first from list type "1", the second from type "2".
 * The lists are fetched on a background thread, entries with IsShow 2 are dropped, and both
 * adapters are refreshed on the UI thread; the second grid's section is hidden when its list is
 * empty. A tap stores the tapped grid's list in switchList and opens a dialog. Its button calls
 * addSwitchToServer in the background, which shows the server's reply and on success adjusts the
 * shared user's Integral and Coin. Methods marked @Background and @UiThread reach their threads
 * through the CreditsActivity_ subclass.
 */
package com.hp.phone.answer.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CreditsToGoods;
import com.hp.phone.answer.entity.SwitchInfo;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.ActivityUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

@EActivity(R.layout.activity_credits)
@NoTitle
public class CreditsActivity extends BaseActivity {
	Context context;
	@ViewById(R.id.switchGridView)
	GridView switchGridView;
	@ViewById(R.id.switchRealGridView)
	GridView switchRealGridView;
	@ViewById(R.id.idMyRealGoodsLy)
	LinearLayout MyRealGoodsLy;
	@ViewById(R.id.creditsOne)
	TextView creditsOne;

	private ArrayList<CreditsToGoods> goodsList = new ArrayList<CreditsToGoods>();
	private ArrayList<CreditsToGoods> realgoodsList = new ArrayList<CreditsToGoods>();
	private ArrayList<CreditsToGoods> switchList; // the list of the grid clicked last
	/**
	 * Read when the activity is constructed; the dialog's credit check compares against this
	 * reference.
	 */
	private User user = MyApplication.getInstance().user;
	/**
	 * Kept so the dialog's button can dismiss the dialog before the exchange starts.
	 */
	private SwitchItemDialog typeDlg;
	/**
	 * Built lazily by startLoadingDialog and set back to null by stopLoadingDialog, so each start
	 * after a stop builds a new dialog with its own message.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Assigned by SwitchItemDialog.initView and read by addSwitchToServer as the remark, so a
	 * dialog must have been built before an exchange is sent.
	 */
	private EditText etRemark;
	private static HashMap<String, String> sResultStatus;

	static {
		// Maps reply codes from the exchange call to toast text; addSwitchToServer treats any
		// reply that is not a key here as success.
		sResultStatus = new HashMap<String, String>();
		sResultStatus.put("1001", "用户不存在,请确认！");
		sResultStatus.put("1002", "该商品已经下架！");
		sResultStatus.put("1003", "用户积分不足,请确认！");
		sResultStatus.put("1004", "兑换失败，请稍候重试！");
		sResultStatus.put("1006", "兑换失败，请稍候重试！");
	}

	@AfterViews
	void init() {
		new DisplayImageOptions.Builder()
				// 设置图片加载或解码过程中的图片显示
				.showImageOnLoading(R.anim.loading_anim)
				// 设置图片URI为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.ic_error)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true).build();

		// Both grids share one adapter class; each instance chooses its list in list() by
		// comparing itself with creditsRealSwitchListAdapter.
		creditsSwitchListAdapter = new CreditsSwitchListAdapter(this);
		creditsRealSwitchListAdapter = new CreditsSwitchListAdapter(this);
		switchGridView.setAdapter(creditsSwitchListAdapter);
		switchRealGridView.setAdapter(creditsRealSwitchListAdapter);

		switchGridView.setOnItemClickListener(mOnItemClickListener);
		// Colour 0 is fully transparent, so a tapped cell shows no selector highlight.
		switchGridView.setSelector(new ColorDrawable(0));

		switchRealGridView.setOnItemClickListener(mOnItemClickListener);
		switchRealGridView.setSelector(new ColorDrawable(0));

		// Devices whose model string is exactly "H8" get four columns in both grids.
		if (Build.MODEL.equals("H8")) {
			switchGridView.setNumColumns(4);
			switchRealGridView.setNumColumns(4);
		}

		// Called on the UI thread, but the subclass hands the body to a background executor, so
		// init returns before loading finishes.
		getSwitchList();
	}

	/**
	 * 获取换购商品列表
	 */
	@Background
	void getSwitchList() {
		
		// This and stopLoadingDialog are posted to the UI thread, so the dialog appears shortly
		// after this call rather than during it.
		startLoadingDialog("正在加载，请稍后...");
		
		// Replaces the list objects outright; the adapters look their list up through list() on
		// every call, so they see the new lists once notified.
		goodsList = WebServiceByRest.GetGoodsListForCredits("1");// 积分商品
		realgoodsList = WebServiceByRest.GetGoodsListForCredits("2");// 实物商品
		// 过滤已下架的商品
		getShowList();
		// updateAdapter notifies both adapters whichever one is passed in, so a single call
		// refreshes both grids.
		updateAdapter(creditsSwitchListAdapter);
		stopLoadingDialog();
	}
	
	/**
	 * After a removal, i is decremented so the element that moved into slot i is checked too. For
	 * IsShow values [2,2,1]: i=0 removes, giving [2,1]; i is back to 0 and removes again, giving
	 * [1]; i=0 then keeps it.
	 */
	private void getShowList() {
		for (int i = 0; i < goodsList.size(); i++) {
			if (goodsList.get(i).IsShow == 2) {
				goodsList.remove(i);
				i--;
			}
		}
		
		for (int i = 0; i < realgoodsList.size(); i++) {
			if (realgoodsList.get(i).IsShow == 2) {
				realgoodsList.remove(i);
				i--;
			}
		}
	}

	@UiThread
	void updateAdapter(CreditsSwitchListAdapter
			creditsSwitchListAdapter) {
		creditsSwitchListAdapter.notifyDataSetChanged();
		creditsRealSwitchListAdapter.notifyDataSetChanged();
		// Hides the second grid's whole section when no items remain after filtering.
		if (realgoodsList.size() == 0) {
			MyRealGoodsLy.setVisibility(View.GONE);
		} else {
			MyRealGoodsLy.setVisibility(View.VISIBLE);
		}
	}
	@UiThread
	void setbac(Bitmap cacheBitmaps,ImageView imgs) {
				imgs.setImageBitmap(cacheBitmaps);
	}

	/**
	 * Handles both the "my exchanges" entry, which opens CreditsConsumeActivity_, and the close
	 * button, which finishes this screen.
	 */
	@Click({ R.id.idMyGoods, R.id.idBtnClose })
	void OnClick(View v) {
		switch (v.getId()) {
		// ---我的换购
		case R.id.idMyGoods:
			CreditsConsumeActivity_.intent(this).start();
			break;
		// ---返回键
		case R.id.idBtnClose:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 确认换购 服务器添加换购记录
	 */
	@Background
	void addSwitchToServer(int position) {
		// The request combines the user's GUID, the chosen item's GUID from switchList and
		// whatever is typed in the dialog's remark box.
		SwitchInfo switchInfo = new SwitchInfo();
		switchInfo.stuGuid = user.GUID_ID;
		switchInfo.storeGuid = switchList.get(position).GUID_ID;
		switchInfo.Extends = etRemark.getText().toString();
		Log.i("TAG", " switchInfo :" + switchInfo.stuGuid + switchInfo.storeGuid);
		
		startLoadingDialog("处理中，请稍后...");

		// Blocking network call; this method runs on a background thread, and toasts are posted to
		// the UI thread with runOnUiThread.
		final String reply = WebServiceByRest.SwitchGoods_byUser(switchInfo);

		stopLoadingDialog();

		// Known error codes only show their mapped message; the user's Integral and Coin stay
		// unchanged.
		if (sResultStatus.containsKey(reply)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String nToastStr = sResultStatus.get(reply);
					stopLoadingDialog();
					ToastUtil.showLongText(CreditsActivity.this, nToastStr);
				}
			});
		} else {
			// The reply is split on '|' and the second field is shown, so a reply "a|b|c" displays
			// "b".
			final String replyText = reply.split("\\|")[1];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showLongText(CreditsActivity.this,
							replyText);
				}
			});
			// On success the item's Credit is subtracted from the user's Integral. Example:
			// Integral 500, Credit 120 gives 380; a Type 1 item with Coin 10 also raises Coin by
			// 10.
			MyApplication.getInstance().user.Integral -= switchList
					.get(position).Credit;
			
			if(switchList.get(position).Type == 1) {
				MyApplication.getInstance().user.Coin += switchList
						.get(position).Coin;
			}  
			
		}
	}

	/**
	 * Serves one grid's items; getView inflates a fresh cell on every call and does not read
	 * convertView.
	 */
	public class CreditsSwitchListAdapter extends BaseAdapter {
		private Context mContext;

		public CreditsSwitchListAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return list().size();
		}

		public Object getItem(int position) {
			return list().get(position);
		}

		/** The real-goods grid has its own adapter and shows realgoodsList. */
		ArrayList<CreditsToGoods> list() {
			// Identity comparison: the adapter stored in creditsRealSwitchListAdapter serves
			// realgoodsList, and every other instance serves goodsList.
			return this == creditsRealSwitchListAdapter ? realgoodsList : goodsList;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so taps are resolved by position only.
			return 0;
		}

		class Holder {
			RelativeLayout itemLayout;
			ImageView ivMainPic;
			ProgressBar loading;
			TextView description;
			TextView tvCreditsCost;
			TextView tvCoinCost;
			TextView tvCoin;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CreditsToGoods creditsToGoods = list().get(position);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.credits_switch_item, null);
			Holder holder = new Holder();
			holder.ivMainPic = (ImageView) view.findViewById(R.id.ivMainPic);
			holder.tvCreditsCost = (TextView) view
					.findViewById(R.id.tvCreditsCost);
			holder.tvCoinCost = (TextView) view.findViewById(R.id.tvCoinCost);

			// -----无论什么商品都有需要的积分
			holder.tvCreditsCost.setText(creditsToGoods.Credit + "积分");
			// -----------判断是否显示典币
			if (creditsToGoods.Type == 1) {
				// Type 1 items show their coin price in this slot; all other items show their Name
				// in its place.
				holder.tvCoinCost.setText(creditsToGoods.Coin + "典币");
			} else {
				holder.tvCoinCost.setText(creditsToGoods.Name);
			}

			// -----------判断是否去网络获取图片
			if (creditsToGoods.Img != null) {
				LogUtil.i("","xxx-credit imgurl:"+creditsToGoods.Img);
				ImageUtils.downImageWithInit(CreditsActivity.this,R.drawable.credit_def,R.drawable.credit_def,creditsToGoods.Img,holder.ivMainPic);
			}
			view.setTag(holder);
			return view;
		}
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taking the list from the tapped grid's adapter means position indexes the same list
			// in the dialog and in addSwitchToServer.
			switchList = ((CreditsSwitchListAdapter) parent.getAdapter()).list();
			typeDlg = new SwitchItemDialog(CreditsActivity.this, position,
					R.style.LoadingCloseStyle);
			typeDlg.show();

		}
	};

	/**
	 * Detail and confirm dialog for the item at position in switchList; its views are built in
	 * onCreate, when the dialog is first shown.
	 */
	public class SwitchItemDialog extends Dialog {
		private int position;
		public SwitchItemDialog(Context context, int position,
				int theme) {
			super(context, theme);
			this.position = position;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.credits_show_item);
			initView();
		}

		private void initView() {
			LinearLayout ly = (LinearLayout) findViewById(R.id.lycontent);
			ImageView ivMianPic = (ImageView) findViewById(R.id.ivMianPic);
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			TextView tvContent = (TextView) findViewById(R.id.tvContent);
			// Stored in the activity field so addSwitchToServer can read the remark after this
			// dialog is dismissed.
			etRemark = (EditText) findViewById(R.id.etRemark);
			Button btnSwitch = (Button) findViewById(R.id.btnSwitch);
			tvContent.setText(switchList.get(position).Comment);
			tvTitle.setText(switchList.get(position).Name);

			int width = ActivityUtil.getDisplayWidth(CreditsActivity.this);

			// The content is 70% of the display width; a 720-pixel-wide screen gives 504.
			ly.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.7),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Items with Scope 1 take no remark, so the box is hidden; any other Scope shows it.
			if (switchList.get(position).Scope == 1) {
				etRemark.setVisibility(View.GONE);
			} else {
				etRemark.setVisibility(View.VISIBLE);
			}

			// The button is enabled when Integral is at least the item's Credit, so an equal
			// balance counts as enough.
			if (user.Integral >= switchList.get(position).Credit) {
				
				btnSwitch.setText("立即兑换");
				btnSwitch.setEnabled(true);
				btnSwitch.setBackgroundResource(R.drawable.login_selector);
			} else {
				btnSwitch.setText("积分不足");
				btnSwitch.setEnabled(false);
				btnSwitch.setBackgroundResource(R.drawable.person_loginout_pressed);
			}
			
			btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the exchange is queued; progress then shows
					// in the loading dialog.
					typeDlg.dismiss();
					addSwitchToServer(position);
				}
			});

			ImageUtils.downImageWithInit(CreditsActivity.this,R.drawable.credit_def,R.drawable.credit_def,switchList.get(position).Img,ivMianPic);
		}
	}

	@UiThread
	void startLoadingDialog(String LoadingStr) {
		// The message is applied only when the dialog is built, so a call made while a dialog
		// already exists keeps the old text.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this,
					R.style.LoadingNoCloseStyle);
			loadingDialog.setMessage(LoadingStr);
			loadingDialog.setCancelable(false);
		}
				
		// No dialog is shown once the activity is finishing, because its window may already be
		// going away.
		if (isFinishing()) {
			return;
		}
		loadingDialog.show();
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Clearing the field makes the next startLoadingDialog build a new dialog with its own
		// message.
		loadingDialog = null;
	}

	/**
	 * Assigned in init; both list() and updateAdapter refer to these two fields directly.
	 */
	CreditsSwitchListAdapter creditsSwitchListAdapter;
	CreditsSwitchListAdapter creditsRealSwitchListAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
