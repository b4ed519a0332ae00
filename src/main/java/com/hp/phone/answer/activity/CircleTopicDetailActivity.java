/*
 * Shows one circle topic with its replies and lets the user post a reply, optionally with a photo.
 * The topic comes from the shared circleTopic on MyApplication and is drawn as the list header.
 * Replies are fetched nine at a time on a background thread, triggered by pull-down (restart at
 * offset 0), pull-up, or scrolling to the end (append after the loaded count). The fetched replies
 * are merged into mReplyList on the main thread, and mHandler then tells the pull widget whether
 * more data may exist. Submitting runs on a worker thread: an attached photo is first
 * Base64-uploaded to get its URL, the reply is posted, and the outcome is reported through
 * UI-thread calls.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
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
import com.hp.phone.answer.entity.CircleReply;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.ShareTool;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.kobjects.base64.Base64;

@EActivity(R.layout.campaign_detail)
@NoTitle
public class CircleTopicDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewById(R.id.idUnResolvedQuestionList)
    PullToRefreshListView CircleDetailListView;

    @ViewById(R.id.huiFuEt)
    EditText etHuiFu;
    @ViewById(R.id.takePhoto)
    Button btTakePhoto;
    @ViewById(R.id.submit)
    Button btSubmit;
    @ViewById(R.id.idBtnClose)
    Button btClose;
    private TextView tvAnswerNum;

    /**
     * Social service handed to ShareTool when the header's shared-content area is clicked.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("http://download.example/Html/Down.html",
            RequestType.SOCIAL);
    /**
     * These two values are load types for LoadMyQusFromServer and also message codes for mHandler,
     * where TYPE_INIT means a full page came back and TYPE_RELOAD means it did not.
     */
    protected static final int TYPE_INIT = 1;
    protected static final int TYPE_RELOAD = 2;
    private TextView mTvReplyCount;
    /**
     * Offset of the first reply requested from the server for the current load.
     */
    protected int nStartPos;

    private CircleTopicReplyAdapter mAdapter;
    private ListView mListView;
    private LoadingDialog loadingDialog;
    private static final String TAG = CircleTopicDetailActivity.class.getSimpleName();
    
    /**
     * Set by the loading thread and cleared on the main thread after the page is merged, so an
     * overlapping request returns early instead of fetching.
     */
    private volatile boolean bLoadingQus = false;

    /**
     * Backing list for the adapter; it is changed only in code that runs on the main thread.
     */
    public ArrayList<CircleReply> mReplyList = new ArrayList<CircleReply>();
    /**
     * Holds the most recently fetched page; each new load clears and drops the previous one before
     * fetching.
     */
    private ArrayList<CircleReply> mFetchedPage = new ArrayList<CircleReply>();

    /**
     * Reads the application's current topic once, when the activity object is created.
     */
    CircleTopic circleTopic = MyApplication.getInstance().circleTopic;

    /**
     * Index of the last visible list row, including the header, updated by onScroll and compared
     * in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    /**
     * Text the reply box is prefilled with; a submit whose text equals it exactly is rejected as
     * empty.
     */
    protected String preHuifuString = "回复XXX。。";

    @AfterViews
    void init() {
        initListView();
    }

    private void initListView() {
        TitleBar titlebar = new TitleBar(this);
        titlebar.setTitle("帖子详情");
        btTakePhoto.setVisibility(View.VISIBLE);

        mAdapter = new CircleTopicReplyAdapter(this);

        CircleDetailListView.setPullLoadEnabled(true);
        mListView = CircleDetailListView.getRefreshableView();
        // The header must be added before setAdapter so the list wraps the adapter with the header
        // in front.
        mListView.addHeaderView(getHeaderView());// 添加头部.

        mListView.setAdapter(mAdapter);
        setLastUpdateTime(CircleDetailListView);
        mListView.setOnScrollListener(this);

        mListView.setDividerHeight(0);
        mListView.setSelector(R.color.android_transparent);

        CircleDetailListView.doPullRefreshing(true, 500);

        // 初始化异步加载类
        ImageUtils.initImageLoader(this);

        CircleDetailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first reply and replaces the list.
                LoadMyQusFromServer(TYPE_RELOAD);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the next page after the replies already loaded.
                LoadMyQusFromServer(TYPE_INIT);
            }
        });
    }

    
    void LoadMyQusFromServer(final int type) {
        new Thread() {
            public void run() {
                super.run();

                // An overlapping request exits here without fetching and without sending a
                // completion message to mHandler.
                if (bLoadingQus == true)
                    return;

                bLoadingQus = true;

                if (mFetchedPage != null) {
                    mFetchedPage.clear();
                    mFetchedPage = null;
                }

                if (type == TYPE_RELOAD) {
                    nStartPos = 0; // 刷新 就从第一条开始
                } else {
                    // For example, with 18 replies loaded the request asks for replies starting at
                    // offset 18.
                    nStartPos = mReplyList.size(); // 加载 就从后面开始
                }

                // Requests one page of nine replies for this topic, passing the offset and page
                // size as strings.
                mFetchedPage = WebServiceByRest.GetCircleTopicRepaly_byTopic(circleTopic.GUID_ID, "" + nStartPos, "9");
                final ArrayList<CircleReply> page = mFetchedPage;
                // The adapter reads mReplyList while laying out, so the replies go in on the main
                // thread, and the next load starts only after that.
                mHandler.post(new Runnable() {
                    public void run() {
                        // A null or empty page leaves the list untouched, so a failed reload keeps
                        // the old replies.
                        if (page != null && page.size() > 0) {
                            if (type == TYPE_RELOAD) {
                                mReplyList.clear();
                            }

                            // 加入到list中
                            mReplyList.addAll(page);
                        }
                        mAdapter.notifyDataSetChanged();
                        bLoadingQus = false;
                    }
                });
                // 取满一页说明还有更多数据
                if (page != null && page.size() == 9) {
                    mHandler.sendEmptyMessage(TYPE_INIT);
                } else {
                    mHandler.sendEmptyMessage(TYPE_RELOAD);
                }
            }

        }.start();
    }

    /**
     * Runs on the main thread and closes both pull states, recording whether more data may exist.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TYPE_INIT:
                SetPullDataOver(CircleDetailListView, true);
                break;

            case TYPE_RELOAD:
                SetPullDataOver(CircleDetailListView, false);
                break;
            }
        }
    };

    /**
     * Ends both the pull-down and pull-up animations, because either gesture may have started the
     * load.
     */
    void SetPullDataOver(PullToRefreshListView view, boolean hasMoreData) {
        view.onPullDownRefreshComplete();
        view.onPullUpRefreshComplete();
        view.setHasMoreData(hasMoreData);
        setLastUpdateTime(view);
        UpdateAdapter(mAdapter);
    }

    void UpdateAdapter(CircleTopicReplyAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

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
     * Asks the input method to show the soft keyboard for the given text field.
     */
    public void showinput(EditText view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * Message 1 reloads the replies from the first one.
     */
    Handler clearHandler =new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
            case 1:
                LoadMyQusFromServer(TYPE_RELOAD);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Path of the photo chosen from the camera screen; an empty string means no photo is attached.
     * It is cleared after a successful submit.
     */
    private String picPath = "";
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The list's adapter wraps the reply adapter together with the header view, so this count
        // is the number of replies plus the header.
        int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
        // Loads the next page only when scrolling has stopped with the last row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            Log.i("TAG", "loading...");
            LoadMyQusFromServer(TYPE_INIT);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible row 3 with 5 rows shown gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Request code 2 matches the one used when the camera screen is started from the take-photo
     * button.
     */
    @OnActivityResult(2)
    void onCameraResult(Intent data) {
        if (data != null) {
            Log.i("TAG", "拍照返回" + data);
            getImageToView(data);
        }
    }

    @Click({R.id.idBtnClose,R.id.takePhoto,R.id.submit})
    void OnClick(View v) {
        switch (v.getId()) {
        case R.id.idBtnClose:
            finish();
            break;
        case R.id.takePhoto:
            CameraPickActiviy_.intent(this).startForResult(2);
            break;
        case R.id.submit:
            attempSubmit();
            break;
        default:
            break;
        }
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        Drawable drawable = null;
        if (extras != null) {
            // The camera screen returns the picture path in the "picfile" extra; the decoded image
            // then becomes the button's background as a preview.
            picPath = data.getExtras().getString("picfile");
            drawable = new BitmapDrawable(BitmapFactory.decodeFile(picPath));
            btTakePhoto.setBackgroundDrawable(drawable);
        }
    }
    

    private void attempSubmit() {
        final String huiFuEtString = etHuiFu.getText().toString();
        // A reply needs either some non-blank text or an attached photo.
        if (huiFuEtString.trim().length() == 0 && picPath.length() == 0) {
            Toast.makeText(this, "回复内容不能为空！", Toast.LENGTH_LONG).show();
            return;
        } else if (huiFuEtString.equals(preHuifuString)) {
            Toast.makeText(this, "回复内容不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        startLoadingDialog("正在提交中，请稍后...");
        new Thread() {
            public void run() {
                // 0 成功, 1 图片上传失败, 2 回复失败
                int nReturnObject = 0;
                CircleReply newReply = new CircleReply();
                newReply.GUID_ID = UUID.randomUUID().toString();// 编号
                newReply.CIRGUID_ID = circleTopic.GUID_ID;// 圈子问题编号
                newReply.StuGuid = MyApplication.getInstance().user.GUID_ID;// 回复人Guid
                newReply.StuLoginId = MyApplication.getInstance().user.LOGINID;// 回复人学生登录id
                newReply.StuTouxiang = MyApplication.getInstance().user.TOUXIANG;
                newReply.IsShow = 1;
                // The text is read again on the worker thread rather than reusing the value
                // checked above.
                newReply.Context = etHuiFu.getText().toString();// 回复内容;
                newReply.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();
                try {
                    if (picPath.length() != 0) {
                        // On success the uploaded image URL is stored in newReply.Img before the
                        // reply is posted.
                        nReturnObject = uploadFile(newReply, picPath, ".jpg");
                    }
                    if (nReturnObject == 0) {
                        boolean isOK = WebServiceByRest.AddRepaly_CircleTopic(newReply);
                        if (!isOK) nReturnObject=2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nReturnObject = 2;
                }finally{
                    // This block runs on the worker thread; stopLoadingDialog and initReplyView
                    // are @UiThread methods and InfoToast posts to the main thread, so all UI work
                    // happens there.
                    stopLoadingDialog();
                    switch (nReturnObject) {
                    case 0:
                        // circleTopic and the application's topic are the same object when the
                        // application's topic was not replaced, so initReplyView then shows the
                        // raised count.
                        MyApplication.getInstance().circleTopic.Counts++;
                        initReplyView(newReply);
                        InfoToast("回复成功！");
                        break;
                    case 2:
                        InfoToast("回复失败，请稍后再试！");
                        break;
                    case 1:
                        InfoToast("图片上传失败，请稍后再试");
                        break;
                    }
                }
            }
        }.start();

    }

    /**
     * Resets the reply box and photo after a successful submit and shows the new count.
     */
    @UiThread
    void initReplyView(CircleReply info ){
        mTvReplyCount.setText(String.valueOf(circleTopic.Counts));
        etHuiFu.setText("");
        btTakePhoto.setBackgroundResource(R.drawable.help_answer_normal);
        picPath = "";
        // The new reply is appended locally only while fewer than nine replies are loaded; for
        // example, with 4 loaded it becomes the fifth row, shown as "5楼".
        if (mReplyList.size() < 9) {
            mReplyList.add(info);
            mListView.setSelection(mListView.getCount() - 1);
            UpdateAdapter(mAdapter);
        }
    }
    
    private void InfoToast(final String StrMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CircleTopicDetailActivity.this, StrMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over mReplyList; the list positions it receives exclude the header row.
     */
    class CircleTopicReplyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CircleTopicReplyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mReplyList.size();
        }

        public Object getItem(int position) {
            return mReplyList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses each row's views through HolderView and rebinds every field, because recycled
         * rows keep values from the earlier reply.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = mInflater.inflate(R.layout.campaign_detail_item, null);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.idUserName);
                holder.tvContent = (TextView) convertView.findViewById(R.id.idcontent);
                holder.tvFloorCount = (TextView) convertView.findViewById(R.id.idfloorcount);
                holder.tvTime = (TextView) convertView.findViewById(R.id.idtime_tv);
                holder.tvReply = (LinearLayout) convertView.findViewById(R.id.idrepley_tv);
                holder.imgPho = (ImageView) convertView.findViewById(R.id.idimgpho);
                holder.imgIoc = (ImageView) convertView.findViewById(R.id.campaign_reply_img);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            final CircleReply info = mReplyList.get(position);
            if (info != null) {
                holder.tvUserName.setText(info.StuLoginId);
                holder.tvContent.setText(info.Context);
                holder.tvTime.setText(DateTimeUtil.getComparedTimeToString(info.DateTime));
                // Floor numbers are position + 1, so the first reply is "1楼".
                holder.tvFloorCount.setText((position + 1) + "楼");
                // The reply link is hidden on the user's own replies. A reply without a login id
                // leaves it visible.
                if (info.StuLoginId != null && MyApplication.getInstance().user != null && info.StuLoginId.equals(MyApplication.getInstance().user.LOGINID.toString())) {
                    holder.tvReply.setVisibility(View.GONE);
                } else {
                    holder.tvReply.setVisibility(View.VISIBLE);
                }
                if (info.StuTouxiang != null && info.StuTouxiang.length() > 0)
                    ImageUtils.downUserImage(CircleTopicDetailActivity.this, info.StuTouxiang, holder.imgPho);

                // The image view is hidden again when there is no image, so a recycled row does
                // not show an earlier reply's picture.
                if (info.Img != null && info.Img.length() > 0) {
                    holder.imgIoc.setVisibility(View.VISIBLE);
                    ImageUtils.downImageWithInit(CircleTopicDetailActivity.this, R.drawable.circle_default, R.drawable.circle_default, info.Img,
                            holder.imgIoc);
                }else{
                    
                    holder.imgIoc.setVisibility(View.GONE);
                }
                holder.tvReply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stores the prefix so attempSubmit can reject it when nothing was typed
                        // after it.
                        preHuifuString = "回复" + (position + 1) + "楼:";
                        etHuiFu.setText(preHuifuString);
                        etHuiFu.setSelection(preHuifuString.length());
                        etHuiFu.requestFocus();
                        showinput(etHuiFu);
                    }
                });
            }
            // Opens the picture viewer only when the row's reply has an image URL.
            holder.imgIoc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (info.Img == null || info.Img.length() == 0) {
                        return;
                    }
                    Intent intent = new Intent(CircleTopicDetailActivity.this, QuestionPicViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", info.Img);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class HolderView {
            TextView tvUserName;
            TextView tvFloorCount;
            TextView tvTime;
            TextView tvContent;
            LinearLayout tvReply;
            ImageView imgPho;
            ImageView imgIoc;
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks, Base64-encodes it, uploads it with the
     * given suffix and stores the returned URL on the reply. It returns 0 on success and 1 when
     * reading fails or the upload returns no URL.
     */
    private int uploadFile(CircleReply newReply, String picPath, String suffix) {
        String encoded = null;
        int nReturnObject = 0;
        try {
            FileInputStream picstream = new FileInputStream(picPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            while (true) {
                int n = picstream.read(b);// 读取文件的字节流
                if (n < 0)
                    break;
                baos.write(b, 0, n);// 写字节流
            }
            encoded = Base64.encode(baos.toByteArray());// 字节码的Base64转化
            picstream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            nReturnObject = 1;
        } catch (IOException e) {
            e.printStackTrace();
            nReturnObject = 1;
        }
        // When the file could not be read, encoded stays null, the upload is skipped and the result
        // stays 1.
        if (encoded != null) {
            String uploadurl = WebServiceByRest.UpLoadFile(encoded, suffix);
            if (uploadurl != null && uploadurl.length() != 0) {
                newReply.Img = uploadurl;
            } else {
                nReturnObject = 1;
            }
        }
        return nReturnObject;
    }

    /**
     * Builds the header from circleTopic and keeps its reply-count view in mTvReplyCount so
     * initReplyView can update it later.
     */
    public View getHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.campaign_detail_head_item, null);
        ImageView imgPho = (ImageView) view.findViewById(R.id.idimgpho);// 用户头像
        TextView tvContent = (TextView) view.findViewById(R.id.idcontent);// 内容
        TextView tvUserName = (TextView) view.findViewById(R.id.idUserName);// 用户名
        TextView tvDateTime = (TextView) view.findViewById(R.id.iddatatime);// 时间
        ImageView imgIocn = (ImageView) view.findViewById(R.id.campaign_ico_img);// 问题图片
        View lyContent = view.findViewById(R.id.campaign_share_content_ly);// 共享内容
        View lyReplyCount = view.findViewById(R.id.campaign_reply_count_ly);
        mTvReplyCount = (TextView) view.findViewById(R.id.campaign_reply_count_tv);
        lyContent.setVisibility(View.VISIBLE);
        tvContent.setText(circleTopic.Context);// 问题
        mTvReplyCount.setText(String.valueOf(circleTopic.Counts));// 设置评论
        // The avatar is loaded only when the topic has one; the image loader is initialised first.
        if (circleTopic.StuTouxiang != null && circleTopic.StuTouxiang.length() != 0) {
            ImageUtils.initImageLoader(this);
            ImageUtils.downImage(circleTopic.StuTouxiang, imgPho);
        }
        // The topic image view is made visible only when the topic has an image URL.
        if(circleTopic.Img != null &&circleTopic.Img.length() != 0){
            ImageUtils.downImageWithInit(this, R.drawable.circle_default, R.drawable.circle_default, circleTopic.Img,
                    imgIocn);
            imgIocn.setVisibility(View.VISIBLE);
        }
        tvUserName.setText(circleTopic.StuLoginId);// 用户名
        tvDateTime.setText(DateTimeUtil.getComparedTimeToString(circleTopic.DateTime));// 时间
        imgIocn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(circleTopic.Img != null &&circleTopic.Img.length() != 0){
                    Intent intent = new Intent(CircleTopicDetailActivity.this, QuestionPicViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", circleTopic.Img);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Tapping the reply count focuses the reply box and opens the keyboard.
        lyReplyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etHuiFu.requestFocus();
                showinput(etHuiFu);
            }
        });

        // Tapping the content area shares the topic text and image through ShareTool.
        lyContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareTool shareTool = new ShareTool(CircleTopicDetailActivity.this, mController,
                        circleTopic.Context, circleTopic.Img);
                shareTool.shareContent();

            }
        });

        return view;
    }
    
    @UiThread
    void startLoadingDialog(String LoadingStr) {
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
        // Dropping the reference makes the next startLoadingDialog build a new dialog with its own
        // message.
        loadingDialog = null;
    }
}
