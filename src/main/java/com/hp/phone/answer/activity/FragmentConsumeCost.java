/*
 * Lists the logged-in user's consumption records and opens the linked question when a record has
 * one. AndroidAnnotations injects the list and placeholder views and calls init after they exist.
 * init binds the adapter to ConsumeList and starts GetPayRecList on a background thread. That
 * method asks the service for the record count and fetches that many rows from offset 0. It posts
 * them into ConsumeList through mHandler before signalling UPDATE_PAY_REC, which shows either the
 * list or the no-content placeholder.
 */
package com.hp.phone.answer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.adapter.ConsumeListAdapter;
import com.hp.phone.answer.entity.ConsumeRec;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;

import java.util.ArrayList;

@EFragment(R.layout.activity_consume_cost)
public class FragmentConsumeCost extends Fragment {
    private final String TAG = "ConsumeCostActivity";
    /**
     * Message codes for mHandler, matched against msg.arg1 rather than msg.what; only
     * UPDATE_PAY_REC has a branch.
     */
    private final int UPDATE_STU_COIN = 0;
    @ViewById(R.id.idListConsume)
    ListView ConsumeListView;
    private final int UPDATE_PAY_REC = 1;
    private ConsumeListAdapter listAdapter;
    @ViewById(R.id.idNoContent)
    LinearLayout llNoContent;

    /**
     * Filled only on the main thread by the runnable in GetPayRecList; it stays empty if the fetch
     * returns null or no rows.
     */
    private ArrayList<ConsumeRec> ConsumeList = new ArrayList<ConsumeRec>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        listAdapter = new ConsumeListAdapter(getActivity());
        listAdapter.SetAdapterData(ConsumeList);
        ConsumeListView.setAdapter(listAdapter);

        GetPayRecList();

        ConsumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Records without a question id open nothing; position indexes ConsumeList
                // directly because this list has no header.
                if (ConsumeList.get(position).WentiGuid == null
                        || ConsumeList.get(position).WentiGuid.length() == 0) {
                    return;
                }
                // QuestionDetailActivity_
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("gui_id", ConsumeList.get(position).WentiGuid);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), QuestionDetailActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // An empty list hides the ListView and shows the placeholder; otherwise the list is
            // shown and refreshed.
            switch (msg.arg1) {
            case UPDATE_PAY_REC:
                if (ConsumeList.size() == 0) {
                    ConsumeListView.setVisibility(View.GONE);
                    llNoContent.setVisibility(View.VISIBLE);

                } else {
                    ConsumeListView.setVisibility(View.VISIBLE);
                    llNoContent.setVisibility(View.GONE);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        };
    };

    @Background
    void GetPayRecList() {
        int nCosumeRecCount = 0;
        // The count fetched first is used as the page size, so one request from offset 0 asks for
        // every record.
        nCosumeRecCount = WebServiceByRest
                .ConsumeRecFindCount(MyApplication.getInstance().user.LOGINID);
        final ArrayList<ConsumeRec> rows = WebServiceByRest.ConsumeRecFindList(
                MyApplication.getInstance().user.LOGINID, 0, nCosumeRecCount);
        // The adapter reads ConsumeList while laying out, so the rows go in on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (rows != null && rows.size() > 0) {
                    ConsumeList.addAll(rows);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        // The rows are posted to mHandler before this message is sent, so if the message goes
        // through the same handler queue, ConsumeList is already filled when the empty check runs.
        CommonUtil.SendMsg(mHandler,UPDATE_PAY_REC, 0);
    };

    /**
     * 加载进度dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * 启动对话框
     */
    @UiThread
    void startLoadingDialog(String LoadingStr) {
        if (loadingDialog == null) {
            // Unlike the circle screen's dialog, this one uses the closable style and is not made
            // non-cancelable.
            loadingDialog = LoadingDialog.createDialog(getActivity(), R.style.LoadingCloseStyle);
            loadingDialog.setMessage(LoadingStr);
        }
        loadingDialog.show();
    }

    /**
     * 停止对话框
     */
    @UiThread
    void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
