/*
 * Shows a two-column pull-to-refresh grid of teachers, loaded page by page from a web service, and
 * opens a detail dialog for a tapped entry. A pull down, a pull up, or scrolling to rest on the
 * last cell all call startLoadDataService. That method fetches on a new thread the next page,
 * starting at the current list size, and appends it to mTeacherList, the same list instance the
 * adapter reads. Ending the refresh indicators, setting the more-data flag and notifying the
 * adapter are all posted back to the UI thread. bLoadingQus is checked first, so a load requested
 * while another is flagged as running returns at once.
 */
package com.hp.phone.answer.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.classes.answer.widget.pullrefresh.PullToRefreshBase;
import com.hp.classes.answer.widget.pullrefresh.PullToRefreshGridView;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.entity.Teacher;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *      功能描述：显示名师的详细信息列表
 */
public class TeacherActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private final static String TAG = TeacherActivity.class.getSimpleName();
    private PullToRefreshGridView mTeacherPullRefres;
    private GridView mGridView;
    /**
     * Holds the dialog for the most recent tap; each tap replaces it.
     */
    public ShowSelectTeacherDialog showSelectTeacherDialog = null;
    
    private TeacherListAdapter mAdapter;
    /**
     * Index of the last grid cell on screen, written by onScroll and compared in
     * onScrollStateChanged to decide when to load more.
     */
    private int visibleLastIndex = 0;
    /**
     * Passed as-is to the adapter, so appending here from the loader thread changes what the grid
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<Teacher> mTeacherList = new ArrayList<Teacher>();
    /**
     * Last page returned by the web service, or null when the service returned null; cleared and
     * replaced on each load.
     */
    private ArrayList<Teacher> fetchedPage = new ArrayList<Teacher>();
    /**
     * Page size; a page of exactly this many items means more may exist, and any shorter page
     * marks the end.
     */
    private int QUS_ONE_LOAD_NUM = 18;
    private boolean bLoadingQus = false;    // 是否在加载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        init();
    }

    private void init(){
        // The image loader is set up before the adapter is attached, because getView and the
        // dialog load portraits through ImageUtils.
        ImageUtils.initImageLoader(TeacherActivity.this);
        new TitleBar(this).setTitle("名师简介");

        mTeacherPullRefres = (PullToRefreshGridView) findViewById(R.id.idTeacherList);
        mGridView = mTeacherPullRefres.getRefreshableView();
        mAdapter = new TeacherListAdapter(this,mTeacherList);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(2 );
        mGridView.setVerticalSpacing(15);
        mGridView.setHorizontalSpacing(10);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnScrollListener(this);
        // Turns on pull-up so the bottom of the grid can also trigger a load.
        mTeacherPullRefres.setPullLoadEnabled(true);
        setLastUpdateTime();

        mTeacherPullRefres.doPullRefreshing(true, 500);
        // Both directions run the same load, which always appends from the current list size; a
        // pull down does not clear what is already loaded.
        mTeacherPullRefres.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()	{
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                startLoadDataService();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                startLoadDataService();
            }
        });
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mTeacherList directly, which matches the adapter because they
            // share the same list.
            showSelectTeacherDialog = new ShowSelectTeacherDialog(TeacherActivity.this,position);
            showSelectTeacherDialog.create();
        }
    };

    /**
     * 开启一次加载列表的服务
     */
    private void startLoadDataService() {
        new Thread() {
            @Override
            public void run() {
                // Skips this request when a load is already flagged as running; the flag is
                // cleared only at the end of run.
                if (bLoadingQus) {
                    return;
                }
                bLoadingQus = true;
                // The previous page can be cleared safely because addAll has already copied its
                // elements into mTeacherList.
                if (fetchedPage != null) {
                    fetchedPage.clear();
                    fetchedPage = null;
                }
                // Offset of the next page is the number already loaded, e.g. 36 teachers loaded
                // means request 18 starting at index 36.
                int nStartPos = mTeacherList.size();

                // Network call runs here on the background thread, never on the UI thread.
                fetchedPage = WebServiceByRest.FindTacherList(nStartPos, QUS_ONE_LOAD_NUM);

                LogUtil.i(TAG, "fetchedPage.size() = " + (fetchedPage == null ? 0 : fetchedPage.size()));
                // A null or empty page adds nothing, but the refresh indicators are still closed
                // below.
                if (fetchedPage != null && fetchedPage.size()>0) {
                    mTeacherList.addAll(fetchedPage);
                }

                // 请求到的数据，是否满一页，不满没有更多数据
                if (fetchedPage != null && fetchedPage.size() == QUS_ONE_LOAD_NUM) {
                    // More data is reported only when a full page came back. Any other count,
                    // including null, marks the end.
                    SetPullDataOver(mTeacherPullRefres, true);
                }else {
                    SetPullDataOver(mTeacherPullRefres, false);
                }

                // Notify only after the append, so the grid never counts items that have not been
                // added yet.
                UpdateAdapter(mAdapter);
                bLoadingQus = false;
            }
        }.start();
    }

    /**
     * Posts the change notice to the UI thread, since run() executes on the loader thread.
     */
    void UpdateAdapter(final TeacherListAdapter adapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    void SetPullDataOver(final PullToRefreshGridView view, final boolean hasMoreData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both indicators are closed because the same load serves a pull down and a pull
                // up, and this code does not track which one started it.
                view.onPullDownRefreshComplete();
                view.onPullUpRefreshComplete();
                view.setHasMoreData(hasMoreData);
                setLastUpdateTime();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 with 6 cells visible gives last index 15.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        // Loads more only once scrolling stops with the data set's last item on screen, e.g. 36
        // items means last index 35.
        if (scrollState == SCROLL_STATE_IDLE	&& visibleLastIndex == itemsLastIndex) {
            Log.i("LOADMORE", "loading...");
            startLoadDataService();
        }
    }
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mTeacherPullRefres.setLastUpdatedLabel(text);
    }
    private String formatDateTime(long time) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // A time of 0 gives an empty label; otherwise the month, day, hour and minute are shown.
        return (0 == time) ? "" : mDateFormat.format(new Date(time));
    }
    void ShowToast(String TipText){
        Toast.makeText(TeacherActivity.this,TipText,Toast.LENGTH_SHORT).show();
    }
    /**
     * Reads the activity's own teacher list, so item counts follow each appended page.
     */
    public class TeacherListAdapter extends BaseAdapter {

        private Context mContext;
        public ArrayList<Teacher> teacherList;

        public TeacherListAdapter(Context mContext,ArrayList<Teacher> teacherList) {
            this.mContext = mContext;
            this.teacherList = teacherList;
        }

        @Override
        public int getCount() {
            return teacherList.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a cell only when none is recycled and caches its child views in a Holder,
            // so later calls skip the findViewById lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_gridview_item, null);
                holder = new Holder();

                holder.imTeacherPhoto = (ImageView) convertView.findViewById(R.id.idTeacherPhoto);
                holder.tvTeacherName = (TextView) convertView.findViewById(R.id.idTeacherName);
                holder.tvTeacherType = (TextView) convertView.findViewById(R.id.idTeacherType);
                holder.tvTeacherSchool = (TextView) convertView.findViewById(R.id.idTeacherSchool);
                holder.loading = (ProgressBar) convertView.findViewById(R.id.idLoading);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            // Positions past the list end, or a null teacher, leave the recycled cell showing
            // whatever it held before.
            if(teacherList.size()>position){
                Teacher teacher = teacherList.get(position);
                if(teacher!=null){
                    holder.tvTeacherName.setText(teacher.NAME);
                    holder.tvTeacherType.setText(teacher.SUBJECT);
                    holder.tvTeacherSchool.setText(teacher.SCHOOL);
                    // The same default teacher drawable is passed for both placeholder arguments.
                    ImageUtils.downImageWithInit(TeacherActivity.this,R.drawable.chat_teacher,R.drawable.chat_teacher,teacher.PORTRAIT, holder.imTeacherPhoto);
                }
            }

            return convertView;
        }

        class Holder {
            ImageView imTeacherPhoto;
            TextView tvTeacherName;
            TextView tvTeacherType;
            TextView tvTeacherSchool;
            ProgressBar loading;
        }
    }
    //显示名师风采Dialog
    public class ShowSelectTeacherDialog extends Dialog{
        private int postion;
        public ShowSelectTeacherDialog(Context context,int postion) {
            super(context,R.style.BaseLoadingStyle);
            this.postion = postion;
        }

        @Override
        public void create() {

            showSelectTeacherDialog = new ShowSelectTeacherDialog(TeacherActivity.this,postion);
            Teacher teacher = mTeacherList.get(postion);
            // 建立View
            View contentView = LayoutInflater.from(TeacherActivity.this).inflate(R.layout.teacher_popupwindow_info, null);
            //dialog view 赋值
            TextView tvTeacherName = (TextView)contentView.findViewById(R.id.idTeacherName);
            TextView tvTeacherType = (TextView)contentView.findViewById(R.id.idTeacherType);
            TextView tvTeacherSchool = (TextView)contentView.findViewById(R.id.idTeacherSchool);
            TextView tvTeacherInfo = (TextView)contentView.findViewById(R.id.idTeacherInfo);
            ImageView imTeacherPhoto = (ImageView)contentView.findViewById(R.id.idTeacherPhoto);
            tvTeacherName.setText(teacher.NAME);
            tvTeacherType.setText(teacher.SUBJECT);
            tvTeacherSchool.setText(teacher.SCHOOL);
            // Two leading spaces indent the comment text.
            tvTeacherInfo.setText("  " + teacher.COMMENT);
            ImageUtils.downImageWithInit(TeacherActivity.this,R.drawable.chat_teacher,R.drawable.chat_teacher,teacher.PORTRAIT, imTeacherPhoto);

            showSelectTeacherDialog.addContentView(contentView , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // Touching outside the dialog dismisses it.
            showSelectTeacherDialog.setCanceledOnTouchOutside(true);
            showSelectTeacherDialog.show();
        }
    }

    @Override
    protected void onPause() { 
        super.onPause();
        // The pause and resume hooks report the session to the analytics agent in step with the
        // activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
