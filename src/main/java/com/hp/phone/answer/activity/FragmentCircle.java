/*
 * Shows the discussion-circle list with a header row of campaign links, plus a drop-down menu for
 * the user's own posts and replies. onActivityCreated wires the listeners, adds the header, sets
 * the adapter and starts two worker threads: one fetches campaigns, the other fetches circles
 * behind a loading dialog. Each thread hands its result to mHandler. Message 1 fills the header
 * with one row per campaign. Message 2 swaps in the circle list, drops hidden circles, refreshes
 * the adapter and closes the dialog. Tapping a circle, a campaign or a menu entry starts a detail
 * activity with the chosen id or object as an extra.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CampaigInfo;
import com.hp.phone.answer.entity.Circle;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

// 圈子列表

public class FragmentCircle extends Fragment {
    private static final String TAG = FragmentCircle.class.getSimpleName();

    Context context;

    ListView circleListView;

    Button btMyTopic;

    // activity_circle.xml
    private View mView;

    /**
     * Held only while a load runs; stopLoadingDialog clears it so the next start builds a new
     * dialog.
     */
    private LoadingDialog loadingDialog;

    // 圈子列表
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    // ListView Adapter
    private CircleListAdapter circleListAdapter;

    CampaigAdapter mAdapter;
    /**
     * Written by the campaign thread and read on the main thread by message 1 and by the campaign
     * click handlers, which look items up by index.
     */
    private List<CampaigInfo> mCamList = new ArrayList<CampaigInfo>();
    /**
     * Container inside the list header that receives one campaign row per item; it is set in
     * initListViewHeader.
     */
    private LinearLayout mLyContent;

    /**
     * Read once when the fragment is constructed; both menu entries send its GUID_ID.
     */
    private User user = MyApplication.getInstance().user;
    private PopupWindow popupWindow;

    // 1: 更新活动列表头部; 2: 更新圈子列表并关闭Loading Dialog
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fetch that ends after the fragment has left its activity updates nothing.
            if (getActivity() == null) {
                return;
            }
            // The handler is bound to the looper of the thread that builds the fragment, normally
            // the main thread, which is why both worker threads route their results through it
            // before touching views or adapters.
            switch (msg.what) {
                case 1:
                    updateCampaignHeader();
                    break;
                case 2:
                    // Replacing the field is enough for the adapter, because CircleListAdapter
                    // reads circleList directly on every call.
                    circleList = (ArrayList<Circle>) msg.obj;
                    //过滤列表
                    getShowList();
                    updateAdapter(circleListAdapter);
                    stopLoadingDialog();
                    break;
            }
        }

    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Going through parent's adapter rather than circleListAdapter matters because the
            // list has a header: the wrapping adapter shifts positions by the header count and
            // returns null for the header row, which the null check then skips.
            final Adapter adapter = parent.getAdapter();
            final Circle info = (Circle) adapter.getItem(position);
            if (info != null)
            {
                Intent intent = new Intent(getActivity(), CircleTopicActivity_.class);
                // The circle's GUID_ID goes as type and its name as the screen title; the menu
                // entries reuse the same two extras for the user's posts and replies.
                intent.putExtra("type", info.GUID_ID);
                intent.putExtra("circle_name", info.Name);
                startActivity(intent);
            }

        }
    };

    View.OnClickListener mCircleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btMyTopic:
                popuSelecetWindow();
                break;
            default:
                break;
            }

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_circle, container, false);
        circleListView = (ListView) mView.findViewById(R.id.idCricleList);
        btMyTopic = (Button) mView.findViewById(R.id.btMyTopic);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 选项控制
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.anim.loading_anim)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        // 初始化ListView adapter
        circleListAdapter = new CircleListAdapter(getActivity());
        // 添加ListView Click监听器
        circleListView.setOnItemClickListener(mOnItemClickListener);

        btMyTopic.setOnClickListener(mCircleListener);
        // The campaign fetch starts before the header exists, but message 1 is handled on the main
        // thread only after onActivityCreated returns, so mLyContent is set by then.
        loadCampaiginfo();

        // The header is added before setAdapter below, since older Android versions reject
        // addHeaderView once an adapter is set.
        initListViewHeader();

        // 设置ListView adapter
        circleListView.setAdapter(circleListAdapter);

        // 获取圈子列表
        getCircleList();
    }

    void initListViewHeader() {
        // campaign
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.campaign_header, null);
        mLyContent = (LinearLayout) view.findViewById(R.id.campaign_ly);
        circleListView.addHeaderView(view);
    }

    void loadCampaiginfo() {
        new Thread() {
            public void run() {
                // The field is replaced by whatever the call returns, null included; message 1 is
                // sent only when at least one campaign came back.
                mCamList = WebServiceByRest.getCampaigInfoToService(4, "null",
                        3);
                if (mCamList != null && mCamList.size() != 0) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    void updateCampaignHeader() {
        for (int i = 0; i < mCamList.size(); i++) {
            // j is a final copy of i so each click handler keeps its own index into mCamList.
            final int j = i;
            View itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.campaig_item, null);
            View lyContent = itemView.findViewById(R.id.campaig_content_ly);
            TextView tvName = (TextView) itemView.findViewById(R.id.tvname);
            tvName.setText(mCamList.get(i).Title);
            lyContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    CampaigInfo info = mCamList.get(j);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            CampaignDetailActivity_.class);
                    intent.putExtra("campaiginfo", info);
                    startActivity(intent);
                }
            });

            // Rows are appended, so each run of this method adds the whole campaign list to the
            // header again.
            mLyContent.addView(itemView);
            circleListAdapter.notifyDataSetChanged();
        }
    }

    void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取圈子列表
     */
    void getCircleList() {
        // The dialog is shown before the thread starts, cannot be cancelled, and only message 2
        // dismisses it, so it stays up until the circle fetch reports back.
        startLoadingDialog("加载中，请稍后...");
        new Thread() {
            public void run() {

                // The list is only fetched here. The adapter reads circleList while laying out, so
                // message 2 replaces and filters it on the main thread, just before the refresh.
                ArrayList<Circle> list = WebServiceByRest.GetCircleList("0", "9");

                // 消息发送
                mHandler.obtainMessage(2, list).sendToTarget();
            }
        }.start();
    }

    /**
     * 过滤圈子列表，去除状态为“隐藏”的圈子
     */
    private void getShowList()
    {
        // Stepping i back after a removal rechecks the item that shifted into slot i; for [A(2),
        // B(2), C(1)], A goes at i=0, i returns to 0, B goes, and C is kept.
        for (int i=0;i<circleList.size();i++)
        {
            if(circleList.get(i).IsShow == 2 )
            {
                circleList.remove(i);
                i--;
            }
        }
        
    }

    /**
     * 开启Loading Dialog
     */
    void startLoadingDialog(String LoadingStr) {
        // An existing dialog is reused as is, so a second call keeps the first message.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(getActivity(),
                    R.style.LoadingNoCloseStyle);
            loadingDialog.setMessage(LoadingStr);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * 关闭Loading Dialog
     */
    void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Clearing the reference means the next startLoadingDialog builds a fresh dialog with its
        // own message.
        loadingDialog = null;
    }

    /**
     * 更新ListView adapter
     * 
     * @param adapter
     */
    void updateAdapter(CircleListAdapter adapter) {
        // 更新ListView adapter
        circleListAdapter.notifyDataSetChanged();
    }

    // 调用我的发帖circle_mytopic_select.xml界面
    protected void popuSelecetWindow() {
        // A new popup window is built on every tap of btMyTopic and replaces the previous
        // popupWindow reference.
        View view = LayoutInflater.from(
                getActivity()).inflate(R.layout.circle_mytopic_select, null);
        TextView myTopic = (TextView) view.findViewById(R.id.myTopic);
        TextView myReply = (TextView) view.findViewById(R.id.myReply);

        myTopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(),
                        CircleTopicActivity_.class);
                // Posts and replies both pass the user's GUID_ID as type; only the circle_name
                // title differs.
                intent.putExtra("type", user.GUID_ID);
                intent.putExtra("circle_name", "我的帖子");
                startActivity(intent);
            }
        });

        myReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(),
                        CircleTopicActivity_.class);
                intent.putExtra("type", user.GUID_ID);
                intent.putExtra("circle_name", "我的回复");
                startActivity(intent);
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set because older PopupWindow versions only dismiss on outside
        // touches or back when one is present.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Shown below btMyTopic, shifted 10 pixels down.
        popupWindow.showAsDropDown(btMyTopic, 0, 10);
    }

    /**
     * 活动列表Adapter
     * 
     */
    class CampaigAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * Reads mCamList at call time, so it follows whatever list the campaign thread last
         * stored.
         */
        public CampaigAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCamList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder = null;

            // A row is inflated only when the ListView has none to recycle; the holder in the tag
            // saves repeating the findViewById lookup.
            if (convertView == null) {
                holder = new HolderView();

                convertView = mInflater.inflate(R.layout.campaig_item, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.tvname);

                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }

            CampaigInfo info = mCamList.get(position);
            if (info != null) {
                // Titles are parsed as HTML here, while updateCampaignHeader sets them as plain
                // text.
                holder.tvName.setText(Html.fromHtml(info.Title));
            }

            return convertView;
        }

        class HolderView {
            TextView tvName;
        }

    }

    /**
     * 圈子列表ListView Adapter
     */
    public class CircleListAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * The context is used only to get the inflater for rows.
         */
        public CircleListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reads the circleList field on each call, so a reassignment in message 2 takes effect
            // on the next refresh.
            return circleList.size();
        }

        @Override
        public Object getItem(int position) {
            return circleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Each call inflates a new row and fills it from the circle at position; the Holder
            // only groups the looked-up views.
            Circle circle = circleList.get(position);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.circle_item, null);
            Holder holder = new Holder();
            holder.circle_item_ly = (LinearLayout) v
                    .findViewById(R.id.circle_item_ly);
            holder.circle_item__img = (ImageView) v
                    .findViewById(R.id.circle_item__img);
            holder.circle_item_replay_num = (TextView) v
                    .findViewById(R.id.circle_item_replay_num);
            holder.circle_item_name = (TextView) v
                    .findViewById(R.id.circle_item_name);
            holder.circle_item_content = (TextView) v
                    .findViewById(R.id.circle_item_content);
            // Without an image URL the row keeps what its layout shows; otherwise ImageUtils loads
            // circle.Img into the row's image, with circle_default passed for both drawable
            // arguments.
            if (circle.Img != null) {
                ImageUtils.downImageWithInit(getActivity(),
                        R.drawable.circle_default, R.drawable.circle_default,
                        circle.Img, holder.circle_item__img);
            }
             // The post count follows the label 帖子数:, so a count of 12 shows as 帖子数:12.
             holder.circle_item_replay_num.setText("帖子数:"+circle.Counts);
             
            holder.circle_item_name.setText(circle.Name);
            holder.circle_item_content.setText(circle.Comment);

            v.setTag(holder);
            return v;
        }

        class Holder {
            LinearLayout circle_item_ly;
            ImageView circle_item__img;
            TextView circle_item_replay_num;
            TextView circle_item_name;
            TextView circle_item_content;
        }

    }

}
