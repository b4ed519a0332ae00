/*
 * Fragment that shows activity_consume_cost unless the base class supplies its own view. It finds
 * its list and empty-state views in that view after onViewCreated and then calls init.
 * Loading-dialog calls are posted to a Handler, and GetPayRecList runs on a BackgroundExecutor
 * thread. FragmentBuilder_ creates the fragment with an empty argument Bundle.
 */
package com.hp.phone.answer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.wenba.R;

public final class FragmentConsumeCost_
    extends FragmentConsumeCost
{

    /**
     * Created with the fragment, so it posts to the looper of the thread that builds it; the
     * dialog calls rely on that being the main thread.
     */
    private Handler handler_ = new Handler();
    /**
     * Holds the root view returned by onCreateView; findViewById searches only inside it.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply a view; only when it returns null is the default layout
        // inflated, with attachToRoot false because the fragment system adds it to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_consume_cost, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated, when contentView_ is set and the views can be found.
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        this.ConsumeListView = ((ListView) findViewById(R.id.idListConsume));
        this.llNoContent = ((LinearLayout) findViewById(R.id.idNoContent));
        init();
    }

    public View findViewById(int id) {
        // Gives null before onCreateView has run, so lookups done too early leave null fields
        // rather than throwing.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void startLoadingDialog(final String LoadingStr) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FragmentConsumeCost_.super.startLoadingDialog(LoadingStr);
                } catch (final RuntimeException e) {
                    Log.e("FragmentConsumeCost_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void stopLoadingDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FragmentConsumeCost_.super.stopLoadingDialog();
                } catch (final RuntimeException e) {
                    Log.e("FragmentConsumeCost_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void GetPayRecList() {
        // The base method runs on a background thread and the caller returns at once; a
        // RuntimeException there is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FragmentConsumeCost_.super.GetPayRecList();
                } catch (final RuntimeException e) {
                    Log.e("FragmentConsumeCost_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so builder() is the only way to get one.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FragmentConsumeCost build() {
            FragmentConsumeCost_ fragment_ = new FragmentConsumeCost_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
