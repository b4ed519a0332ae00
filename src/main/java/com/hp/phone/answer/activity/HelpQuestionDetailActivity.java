/*
 * Shows one help question with its paged answers, lets the user reply with text and an optional
 * photo, and lets the asker adopt an answer. The question is drawn into a list header from the
 * launching intent's extras. Answers are fetched nine at a time on a worker thread, merged into
 * mDaAnList on the main thread, and drawn by the inner EachAnswerAdapter. Two handlers bring
 * background results back to the main thread: mHandler closes the pull-to-refresh state, and
 * clearHandler either resets the reply form or reloads after an adoption. Several methods read and
 * change the current question and user held by MyApplication.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshListView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.HelpDaAn;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTime;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.SystemProperties;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.kobjects.base64.Base64;

/**
 * @ClassName: HelpQuestionDetailActivity
 * @Description: 求助问题详情，其中包括：EachAnswerAdapter适配器
 */
@EActivity(R.layout.activity_helpquestion_detail)
@NoTitle
public class HelpQuestionDetailActivity extends BaseActivity implements OnScrollListener {

    private static final String TAG = HelpQuestionDetailActivity.class.getSimpleName();
    @ViewById(R.id.idBtnClose)
    Button btClose;
    @ViewById(R.id.huiFuEt)
    EditText etHuiFu;
    @ViewById(R.id.submit)
    Button btSubmit;
    @ViewById(R.id.question_answer_listView)
    PullToRefreshListView helpWenTiDetailListView;
    @ViewById(R.id.idBtnjumpCoin)
    TextView mBtnJumpCoin;
    @ViewById(R.id.takePhoto)
    ImageView btTakePhoto;

    /**
     * Extras of the launching intent, assigned in init. The header, the adapter and both worker
     * threads read their keys from it, so it must be set before initListView builds the header.
     */
    private Bundle bundle;
    /**
     * Guards against overlapping loads. It is set on the worker thread and cleared on the main
     * thread only after the fetched page is merged, so scroll or pull events that arrive meanwhile
     * start threads that do nothing.
     */
    private volatile boolean bLoadingQus = false;

    private EachAnswerAdapter mAdapter;
    private ListView mListView;
    /**
     * Backing list of EachAnswerAdapter. Its index equals the ListView position minus one, because
     * the header occupies position 0.
     */
    public ArrayList<HelpDaAn> mDaAnList = new ArrayList<HelpDaAn>();
    /**
     * Holds the most recent page returned by the server. It is cleared and replaced at the start
     * of each load that passes the guard.
     */
    private ArrayList<HelpDaAn> mFetchedPage = new ArrayList<HelpDaAn>();
    /**
     * Answer-count label inside the header, assigned in getHeaderView and rewritten by
     * clearHandler after a successful reply.
     */
    private TextView tvAnswerNum;
    private LoadingDialog loadingDialog;
    /**
     * Index of the last row on screen, including the header, updated by onScroll and compared in
     * onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    /**
     * The reply prefix last placed in the input by a reply link. attempSubmit rejects text that is
     * exactly this prefix.
     */
    protected String preHuifuString = "";

    /**
     * These two codes select the load mode in LoadMyQusFromServer: TYPE_RELOAD starts from offset
     * 0 and replaces the list, and TYPE_INIT appends. When sent to mHandler they mean "more pages
     * may follow" and "no more pages".
     */
    protected static final int TYPE_INIT = 1;
    protected static final int TYPE_RELOAD = 2;
    /**
     * Offset sent to the server for the current load: 0 on reload, otherwise the number of answers
     * already held.
     */
    protected int nStartPos;


    /**
     * Created on the main thread, so the worker in LoadMyQusFromServer can use it to end the
     * refresh animation on the UI.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_INIT:
                    SetPullDataOver(helpWenTiDetailListView, true);
                    break;
                case TYPE_RELOAD:
                    SetPullDataOver(helpWenTiDetailListView, false);
                    break;
                default:
                    break;
            }
        }

    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the header view
            if (position >= 1) {
                // The header shifts positions by one, so tapping position 2 fills in the poster of
                // mDaAnList index 1.
                etHuiFu.setText("回复" + mDaAnList.get(position - 1).BACK_LOGINID + ":");
            }
        }
    };

    @AfterViews
    void init() {
        // Must run before initListView, because getHeaderView and the adapter read keys from
        // bundle.
        bundle = this.getIntent().getExtras();
        initTitle();
        initListView();

    }

    private void initTitle() {
        Log.i("TAG", "STATE:" + MyApplication.getInstance().helpWenTi.STATE);
        Log.i("TAG", "TIWENREN_LoginId:" + MyApplication.getInstance().user.LOGINID);
        // The button is shown only to the asker, and only while the question's STATE is not 2.
        // STATE 2 is the value caiNaDaAn sets after a successful adoption.
        if (MyApplication.getInstance().helpWenTi.STATE != 2 && MyApplication.getInstance().helpWenTi.TIWENREN_LoginId
                .equals(MyApplication.getInstance().user.LOGINID)) {
            mBtnJumpCoin.setVisibility(View.VISIBLE);
        } else {
            mBtnJumpCoin.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        // The loader is set up before the adapter and header start downloading avatars and
        // pictures through ImageUtils.
        ImageUtils.initImageLoader(this);

        mAdapter = new EachAnswerAdapter(this);
        helpWenTiDetailListView.setPullLoadEnabled(true);
        mListView = helpWenTiDetailListView.getRefreshableView();
        // The header is added before setAdapter, which older Android versions require. The
        // ListView then wraps the adapter, so row counts and positions include the header.
        mListView.addHeaderView(getHeaderView());
        mListView.setAdapter(mAdapter);

        setLastUpdateTime(helpWenTiDetailListView);
        mListView.setOnScrollListener(this);
        mListView.setDividerHeight(0);
        mListView.setSelector(R.color.android_transparent);

        helpWenTiDetailListView.doPullRefreshing(true, 500);
        helpWenTiDetailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down fetches the first page again and replaces the list. Pulling up
                // appends the next page.
                LoadMyQusFromServer(TYPE_RELOAD);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LoadMyQusFromServer(TYPE_INIT);
            }
        });
    }

    /**
     * Runs the fetch on a new thread, then hands the page to the main thread for merging and tells
     * mHandler whether more data may exist. Scrolling to the end, both pull directions, and
     * clearHandler after an adoption all call this method.
     */
    void LoadMyQusFromServer(final int type) {

        new Thread() {

            @Override
            public void run() {
                super.run();
                if (bLoadingQus == false) {
                    bLoadingQus = true;
                    if (mFetchedPage != null) {
                        mFetchedPage.clear();
                        mFetchedPage = null;
                    }
                    if (type == TYPE_RELOAD) {
                        nStartPos = 0;
                    } else {
                        // For example, with 18 answers held, a pull-up requests offset "18" and
                        // count "9", which is the third page.
                        nStartPos = mDaAnList.size();
                    }
                    mFetchedPage = WebServiceByRest.getHelpDaAn(bundle.getString("wenti_guidId"), nStartPos + "", "9");
                    final ArrayList<HelpDaAn> page = mFetchedPage;
                    LogUtil.i(TAG, "fetchedPage.size() = " + (page == null ? 0 : page.size()));
                    // The adapter reads mDaAnList while laying out, so the page goes in on the
                    // main thread, and the next load starts only after that.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A null or empty page leaves mDaAnList untouched, even on a reload.
                            if (page != null && page.size() > 0) {
                                if (type == TYPE_RELOAD) {
                                    mDaAnList.clear();
                                }
                                mDaAnList.addAll(page);
                            }
                            mAdapter.notifyDataSetChanged();
                            bLoadingQus = false;
                        }
                    });
                    // A full page of 9 means more pages may follow, so the pull-up stays enabled.
                    // A short, empty or null page turns it off.
                    if (page != null && page.size() == 9) {
                        mHandler.sendEmptyMessage(TYPE_INIT);
                    } else {

                        mHandler.sendEmptyMessage(TYPE_RELOAD);
                    }
                }
            }
        }.start();

    }

    /**
     * Ends both pull directions at once, because the caller does not record which one started the
     * load. It then stores the more-data flag, stamps the current time as the last-update label,
     * and refreshes the rows.
     */
    void SetPullDataOver(PullToRefreshListView view, boolean hasMoreData) {
        view.onPullDownRefreshComplete();
        view.onPullUpRefreshComplete();
        view.setHasMoreData(hasMoreData);
        setLastUpdateTime(view);
        UpdateAdapter(mAdapter);

    }

    void UpdateAdapter(EachAnswerAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

    @Background
    void caiNaDaAn(int position, TextView view) {
        boolean isAdopted = WebServiceByRest.caiNaHelpWenTi_byDaAn(mDaAnList.get(position).getGUID_ID());
        if (isAdopted) {
            InfoToast("采纳成功！");
            // Marks the question STATE as 2 locally, so the adapter drops every adopt label and
            // initTitle's rule would now hide the coin button.
            MyApplication.getInstance().helpWenTi.STATE = 2;
            // Message 1 makes clearHandler reload from offset 0, so the server's new answer states
            // replace the rows shown.
            clearHandler.sendEmptyMessage(1);
        } else {
            InfoToast("采纳失败,请稍后重试！");
        }
    }

    /**
     * @param view
     * @return void
     * @throws
     * @Title: setLastUpdateTime
     * @Description: Refresh的最后更新时间
     */
    private void setLastUpdateTime(PullToRefreshListView view) {
        String text = DateTimeUtil.getCurTimeToStringWithMin();
        view.setLastUpdatedLabel(text);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param @param et
     * @return void
     * @throws
     * @Title: showinput
     * @Description:
     */
    public void showinput(EditText et) {
        // Asks the input method to show the keyboard for the given field. The reply link calls it
        // after moving focus to the reply box.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        imm.showSoftInput(et, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count comes from the header-wrapping adapter, so 9 answers give a count of 10 and a
        // last index of 9.
        int itemsLastIndex = view.getAdapter().getCount() - 1; //数据集最后一项的索引
        // Loads the next page only when scrolling stops with the final row visible. The loading
        // guard turns repeated triggers into no-ops while a fetch is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            //如果是自动加载,可以在这里放置异步加载数据的代码
            Log.i("TAG", "loading...");
            LoadMyQusFromServer(TYPE_INIT);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, rows 3 to 9 visible gives firstVisibleItem 3, visibleItemCount 7 and
        // visibleLastIndex 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * @Title: EachAnswerAdapter
     * @Description:各个楼主回复适配器
     */
    class EachAnswerAdapter extends BaseAdapter {

        /**
         * Adapter whose rows are the answers in mDaAnList. It reads the outer activity's list,
         * bundle and MyApplication state directly instead of holding copies.
         */
        private LayoutInflater mInflater;

        public EachAnswerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDaAnList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDaAnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. Row ids therefore change whenever a reply is inserted
            // at index 0 or 1.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row keeps its old listeners and visibility states, so every branch
                // below sets each view explicitly.
                convertView = mInflater.inflate(R.layout.help_question_detail_item, null);
            }

            ImageView ivBestAnswer = CommonUtil.getViewHolder(convertView, R.id.best_answer_layout);
            ImageView imgheadPhoto = CommonUtil.getViewHolder(convertView, R.id.question_item_ico_img);
            TextView tvName = CommonUtil.getViewHolder(convertView, R.id.question_item_name_tv);
            TextView tvLouZhu = CommonUtil.getViewHolder(convertView, R.id.question_item_louzhu);
            TextView tvDate = CommonUtil.getViewHolder(convertView, R.id.question_item_date_tv);
            TextView tvQuestionTilte = CommonUtil.getViewHolder(convertView, R.id.question_item_title_tv);
            TextView tvLouCeng = CommonUtil.getViewHolder(convertView, R.id.question_daan_louceng_tv);
            final ImageView ivQuestionPic = CommonUtil.getViewHolder(convertView, R.id.question_item_questionImg);
            LinearLayout tvReply = (LinearLayout) convertView.findViewById(R.id.idrepley_tv);
            final TextView tvState = CommonUtil.getViewHolder(convertView, R.id.question_daan_item_caina_iv);

            final HelpDaAn info = mDaAnList.get(position);
            if (info != null) {
                ImageUtils.downUserImage(HelpQuestionDetailActivity.this, info.TOUXIANG, imgheadPhoto);
                // Floors are numbered by list order, so index 0 shows as floor 1. Inserting a new
                // reply renumbers every row below it.
                tvLouCeng.setText((position + 1) + "楼");
                tvName.setText(info.BACK_LOGINID);
                tvDate.setText(DateTimeUtil.getComparedTimeToString(info.getSHIJIAN()));
                tvQuestionTilte.setText("答：" + info.getDAANCON());
                // This marker is visible only on answers whose BACK_ID equals the asker's id
                // passed in the extras.
                if (!info.BACK_ID.equals(bundle.getString("tiWenRenName_id"))) {
                    tvLouZhu.setVisibility(View.INVISIBLE);
                } else {
                    tvLouZhu.setVisibility(View.VISIBLE);
                }
                if (info.TUPIANURL != null && !info.TUPIANURL.equals("")) {
                    ivQuestionPic.setVisibility(View.VISIBLE);
                    ImageUtils.downImageWithInit(HelpQuestionDetailActivity.this, R.drawable.question_default, R.drawable.question_default,
                            info.TUPIANURL, ivQuestionPic);
                } else {
                    ivQuestionPic.setVisibility(View.GONE);
                }
                // Users cannot reply to their own answers, so the reply link is hidden when the
                // poster matches the current login.
                if (info.BACK_LOGINID.equals(MyApplication.getInstance().user.LOGINID)) {
                    tvReply.setVisibility(View.GONE);
                } else {
                    tvReply.setVisibility(View.VISIBLE);
                }

                // The non-short-circuit | evaluates both flags. STATE 2 shows one drawable, and
                // automatic adoption without STATE 2 shows the other.
                if ((info.STATE == 2) | (info.IsAutoAdopt == true)) {
                    ivBestAnswer.setVisibility(View.VISIBLE);
                    if (info.STATE == 2) {
                        ivBestAnswer.setImageResource(R.drawable.help_best_answer);
                    } else {
                        ivBestAnswer.setImageResource(R.drawable.help_best_def_answer);
                    }
                } else {
                    ivBestAnswer.setVisibility(View.INVISIBLE);
                }

                // The adopt label appears only while the question is unadopted, the viewer is the
                // asker, and the answer comes from someone other than the asker.
                if (MyApplication.getInstance().helpWenTi.STATE == 2) {//2:已采纳
                    tvState.setText("");
                } else if (!info.BACK_ID.equals(bundle.getString("tiWenRenName_id")) && (MyApplication.getInstance().user
                        .GUID_ID.equals(bundle.getString("tiWenRenName_id")))) {
                    tvState.setText("采纳");
                } else {
                    tvState.setText("");
                }

            }

            tvReply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click uses the position captured when the row was bound. The listener is
                    // replaced on every getView call, so recycled rows do not act on stale
                    // positions.
                    preHuifuString = "回复" + mDaAnList.get(position).BACK_LOGINID + ":";
                    etHuiFu.setText(preHuifuString);
                    etHuiFu.setSelection(preHuifuString.length());

                    etHuiFu.requestFocus();

                    showinput(etHuiFu);
                }
            });
            tvState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click acts only when the label holds the text set above, so an empty
                    // label on an adopted or ineligible row does nothing.
                    if (tvState.getText().toString().equals("采纳"))
                        caiNaDaAn(position, tvState);
                }
            });
            ivQuestionPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-size viewer only when the answer has a picture URL. An empty
                    // URL makes the click a no-op.
                    if (info.TUPIANURL == null || info.TUPIANURL.length() == 0) {

                    } else {
                        Intent intent = new Intent(HelpQuestionDetailActivity.this, QuestionPicViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", info.TUPIANURL);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Request code 2 matches the code passed when the photo button starts the camera screen.
     */
    @OnActivityResult(2)
    void onCameraResult(Intent data) {
        if (data != null) {
            Log.i("TAG", "拍照返回" + data);
            getImageToView(data);
        }
    }

    @Click({R.id.idBtnClose, R.id.idBtnjumpCoin, R.id.takePhoto, R.id.submit})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.idBtnClose:
                finish();
                break;
            case R.id.takePhoto:
                CameraPickActiviy_.intent(this).startForResult(2);
                break;
            case R.id.idBtnjumpCoin:
                Intent intent = new Intent(this, AskActivity_.class);
                // The new question is built from the current one and the current user, so the ask
                // screen starts with its fields filled in.
                intent.putExtra("wentiInfo", getWentiInfo());
                intent.putExtra("ocr", "not_daan_ocr");
                startActivity(intent);
                break;
            case R.id.submit:
                attempSubmit();
                break;
        }
    }

    private Wenti getWentiInfo() {
        TCH_ANSWER helpWenTi = MyApplication.getInstance().helpWenTi;
        User user = MyApplication.getInstance().user;
        Wenti mWenti = new Wenti();
        // A fresh random GUID makes the result a new question rather than an edit of the current
        // one, and STATE 1 is the same value given to new answers.
        mWenti.GUID_ID = UUID.randomUUID().toString();
        mWenti.NIANJI = helpWenTi.NIANJI;
        mWenti.NIANJIID = helpWenTi.NIANJIID;
        mWenti.XUEKE = helpWenTi.XUEKE;
        mWenti.XUEKEID = helpWenTi.XUEKEID;
        mWenti.CITY = user.CITY;
        mWenti.CITYNAME = user.CITYNAME;
        mWenti.SHIJIAN = DateTimeUtil.getCurTimeToStringWithSecond();
        mWenti.SHENG = user.SHENG;
        mWenti.SHENGNAME = user.SHENGNAME;
        mWenti.TIWENREN = user.LOGINID;
        mWenti.STATE = 1;
        mWenti.XIANSHISTATE = helpWenTi.IsShow;
        String model = SystemProperties.getInstance().getProductModel();
        // A model name longer than 30 characters is cut to its first 29. A name of exactly 30 is
        // kept whole.
        if (model != null && model.length() > 30) {
            mWenti.MachineInfo = model.substring(0, 29);
        } else {
            mWenti.MachineInfo = SystemProperties.getInstance().getProductModel();
        }
        mWenti.AppInfo = DeviceInfo.getDeviceInfo(this);
        mWenti.AppVersion = DeviceInfo.GetVersionName(this);
        mWenti.TIWENREN = user.LOGINID;
        mWenti.BIAOTI = helpWenTi.WENTICON;
        mWenti.TUPIANURL = helpWenTi.TUPIANURL;
        return mWenti;
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The photo path stored here is what attempSubmit checks and uploadFile reads. It
            // stays set until a successful reply clears it.
            picPath = data.getExtras().getString("picfile");

            // The whole photo is decoded at full size and shown as the background of the photo
            // button as a preview.
            Drawable d = new BitmapDrawable(BitmapFactory.decodeFile(picPath));
            btTakePhoto.setBackgroundDrawable(d);
        }
    }

    private void attempSubmit() {
        final String huiFuEtString = etHuiFu.getText().toString();
        // A reply must contain non-blank text or a photo. Both empty shows the toast and starts no
        // thread.
        if (huiFuEtString.trim().length() == 0 && picPath.length() == 0) {
            Toast.makeText(HelpQuestionDetailActivity.this, "回复内容不能为空！", Toast.LENGTH_LONG).show();

        } else if (huiFuEtString.equals(preHuifuString)) {
            // Text that is exactly the untouched reply prefix is also rejected, even when a photo
            // is attached.
            Toast.makeText(HelpQuestionDetailActivity.this, "回复内容不能为空！", Toast.LENGTH_LONG).show();
        } else {
            // The dialog is shown before the thread starts, and the finally block dismisses it on
            // every exit path.
            startLoadingDialog("正在提交中，请稍后...");
            new Thread() {
                @Override
                public void run() {
                    int nReturnObject = 0;//0 成功  1 上传图片失败  2 回复失败
                    HelpDaAn newDaAn = new HelpDaAn();
                    newDaAn.BACK_LOGINID = MyApplication.getInstance().user.LOGINID;
                    newDaAn.GUID_ID = UUID.randomUUID().toString();
                    newDaAn.AGUID_ID = bundle.getString("wenti_guidId");
                    newDaAn.BACK_ID = MyApplication.getInstance().user.GUID_ID;
                    newDaAn.TOUXIANG = MyApplication.getInstance().user.TOUXIANG;
                    // BACK_Name is filled only when the replier is the asker, and then with the
                    // login id.
                    if (MyApplication.getInstance().helpWenTi.TIWENREN_LoginId.equals(MyApplication.getInstance().user.LOGINID)) {
                        newDaAn.BACK_Name = MyApplication.getInstance().user.LOGINID;
                    }
                    newDaAn.STATE = 1;
                    newDaAn.DAANCON = etHuiFu.getText().toString();
                    newDaAn.SHIJIAN = DateTime.getCurTimeToStringWithSecond();
                    try {
                        // The picture is uploaded first so that its URL is stored in newDaAn
                        // before the answer is sent.
                        if (picPath.length() != 0) {
                            nReturnObject = uploadFile(newDaAn, picPath, ".jpg");
                        }
                        // Returning from inside try still runs the finally block, which reports
                        // code 1 and dismisses the dialog.
                        if (nReturnObject != 0) {
                            return;
                        }
                        // Any result other than "1000" counts as failure code 2. A null result
                        // throws, which the catch also maps to 2.
                        if (!WebServiceByRest.addHelpWenTiDaAn(newDaAn).equals("1000")) {
                            nReturnObject = 2;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        nReturnObject = 2;
                    } finally {
                        // This runs on the worker thread. stopLoadingDialog and InfoToast post to
                        // the UI thread themselves, so they are safe to call here.
                        stopLoadingDialog();
                        switch (nReturnObject) {
                            case 0:

                                // Only replies from someone other than the asker raise the local
                                // answer count and query the server for a task reward.
                                if (!MyApplication.getInstance().helpWenTi.TIWENREN_LoginId.equals(MyApplication.getInstance().user
                                        .LOGINID)) {
                                    MyApplication.getInstance().helpWenTi.DAAN_Count++;
                                    getAnswerCount();
                                }
                                // Once the question is adopted, the new answer goes in at index 1,
                                // below the adopted one, instead of the top. The list is changed on
                                // the main thread, where the adapter reads it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (MyApplication.getInstance().helpWenTi.STATE == 2 && !mDaAnList.isEmpty()) {
                                            mDaAnList.add(1, newDaAn);
                                        } else {
                                            mDaAnList.add(0, newDaAn);
                                        }
                                    }
                                });
                                // This message is queued on the main looper after the runnable
                                // above, so the adapter refresh sees the inserted answer.
                                clearHandler.sendEmptyMessage(0);
                                InfoToast("回复成功！");
                                break;
                            case 1:
                                InfoToast("图片上传失败，请稍后再试");
                                break;
                            case 2:
                                InfoToast("回复失败，请稍后再试！");
                                break;
                        }
                    }

                }
            }.start();
        }
    }

    @Background
    void getAnswerCount() {
        String result = WebServiceByRest.getAnswerCount(MyApplication.getInstance().user.GUID_ID);
        // A reply starting with 1001 carries the reward after a "|": for example, "1001|5" adds 5
        // to the user's Integral and shows 5 in the toast. A non-numeric part makes parseInt throw
        // on this background thread.
        if (result.startsWith("1001")) {
            String[] parts = result.split("\\|");
            if (parts.length > 1) {
                MyApplication.getInstance().user.Integral += Integer.parseInt(parts[1]);
                InfoToast("回答3次任务已完成，赠送" + parts[1] + "积分");
            }
        }
    }

    /**
     * Posts the toast to the main thread, so background methods such as caiNaDaAn and the submit
     * worker can call it.
     */
    private void InfoToast(final String StrMessage) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(HelpQuestionDetailActivity.this, StrMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param @param  helpDaAn
     * @param @param  picPath
     * @param @param  suffix     .jpg
     * @param @return
     * @return int
     * @throws
     * @Title: uploadFile
     * @Description:
     */
    private int uploadFile(HelpDaAn helpDaAn, String picPath, String suffix) {
        // Reads the whole file into memory, Base64-encodes it and uploads it with the given
        // suffix. It returns 0 and stores the URL in helpDaAn when it succeeds. It returns 1 when
        // the file cannot be read or the server gives a null or empty URL.
        String encoded = null;

        int nReturnObject = 0;

        try {
            FileInputStream picstream = new FileInputStream(picPath);
            int count = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The loop stops when read returns -1 at end of file. A 2500-byte photo is read as
            // 1024, 1024 and 452 bytes.
            while ((count = picstream.read(buffer)) >= 0) {
                baos.write(buffer, 0, count);
            }
            encoded = Base64.encode(baos.toByteArray());
            picstream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            nReturnObject = 1;
        } catch (IOException e) {
            e.printStackTrace();
            nReturnObject = 1;
        }
        // The encoded text is null only after a read failure, and nReturnObject is already 1 then.
        if (encoded == null)
            return nReturnObject;
        String uploadurl = WebServiceByRest.UpLoadFile(encoded, suffix);

        if (uploadurl != null && !uploadurl.equals("")) {

            helpDaAn.TUPIANURL = uploadurl;

        } else {
            nReturnObject = 1;
        }

        return nReturnObject;
    }

    /*
     * 拍照相关变量
     */
    private String picPath = "";
    /**
     * Handles results from background work on the main thread. Message 0 follows a successful
     * reply and resets the form. Message 1 follows an adoption and reloads the list from its
     * start.
     */
    Handler clearHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdateAdapter(mAdapter);
                    // The label shows the locally incremented count, although getHeaderView hides
                    // this view.
                    tvAnswerNum.setText(MyApplication.getInstance().helpWenTi.DAAN_Count + "回答");
                    etHuiFu.setText("");
                    btTakePhoto.setBackgroundResource(R.drawable.help_answer_normal);
                    // Clearing the path makes the next submit require text again and keeps the
                    // sent photo from being uploaded twice.
                    picPath = "";
                    break;
                case 1:
                    LoadMyQusFromServer(TYPE_RELOAD);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * @return View
     * @throws
     * @Title: getHeaderView
     * @Description:
     */
    public View getHeaderView() {
        // Builds the question header from the extras bundle and the current question in
        // MyApplication. It also assigns tvAnswerNum for clearHandler, so it must run before any
        // reply can succeed.
        View headView = LayoutInflater.from(this).inflate(R.layout.help_question_item, null);
        LinearLayout viewHolder = CommonUtil.getViewHolder(headView, R.id.help_queston_item_layout);
        ImageView imgheadPhoto = CommonUtil.getViewHolder(headView, R.id.question_item_ico_img);
        TextView tvName = CommonUtil.getViewHolder(headView, R.id.question_item_name_tv);
        TextView tvDate = CommonUtil.getViewHolder(headView, R.id.question_item_date_tv);
        TextView tvQuestionTilte = CommonUtil.getViewHolder(headView, R.id.question_item_title_tv);
        TextView tvSubject = CommonUtil.getViewHolder(headView, R.id.question_item_subject_tv);
        tvAnswerNum = CommonUtil.getViewHolder(headView, R.id.question_answer_num_tv);
        final ImageView ivQuestionPic = CommonUtil.getViewHolder(headView, R.id.question_item_questionImg);
        ImageView ivState = CommonUtil.getViewHolder(headView, R.id.question_item_state_tv);
        ivState.setVisibility(View.INVISIBLE);
        tvAnswerNum.setText(bundle.getString("tiWen_daAnNum"));
        // The count text is still set and updated later, but the view starts hidden and nothing
        // shown here makes it visible again.
        tvAnswerNum.setVisibility(View.GONE);
        tvName.setText(bundle.getString("tiWenRenName_loginid"));
        tvName.setTextColor(getResources().getColor(R.color.register_code_text_color));
        tvDate.setText(DateTimeUtil.getComparedTimeToString(bundle.getString("tiWen_date")));
        tvQuestionTilte.setText("问题：" + bundle.getString("tiWen_content"));
        tvSubject.setText(bundle.getString("tiWen_subject"));
        tvSubject.setTextColor(getResources().getColor(R.color.bac_dark));
        ImageUtils.downUserImage(this, MyApplication.getInstance().helpWenTi.TOUXIANG, imgheadPhoto);
        // The picture is shown only when the extras carry a main-photo URL. Otherwise the image
        // view is removed from the layout.
        if (bundle.getString("tiWen_mainPhoto") != null) {
            ImageUtils.downImageWithInit(HelpQuestionDetailActivity.this, R.drawable.question_default, R.drawable.question_default,
                    bundle.getString("tiWen_mainPhoto"), ivQuestionPic);
        } else {
            ivQuestionPic.setVisibility(View.GONE);
        }
        ivQuestionPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click opens the viewer with the question's TUPIANURL from MyApplication, not
                // with the URL from the extras used for display above.
                if (MyApplication.getInstance().helpWenTi.TUPIANURL == null || MyApplication.getInstance().helpWenTi.TUPIANURL.length() == 0) {

                } else {
                    Intent intent = new Intent(HelpQuestionDetailActivity.this, QuestionPicViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", MyApplication.getInstance().helpWenTi.TUPIANURL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        return headView;
    }

    @UiThread
    void startLoadingDialog(String LoadingStr) {
        // A new dialog and its message are created only when none exists. stopLoadingDialog drops
        // the reference, so the next call shows its own message.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this, R.style.LoadingCloseStyle);
            loadingDialog.setMessage(LoadingStr);
        }
        loadingDialog.show();
    }

    @UiThread
    void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when no dialog existed, so each submit builds a fresh
        // dialog.
        loadingDialog = null;
    }
}
