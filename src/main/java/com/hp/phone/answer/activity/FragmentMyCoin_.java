/*
 * Carries out FragmentMyCoin's annotations: it inflates the layout, binds the four views by id
 * once the view exists, and then calls init. Methods marked to run in the background are
 * overridden to run the parent's body on BackgroundExecutor. Methods marked for the UI thread are
 * posted to handler_. Because init calls these overrides, its network fetches leave the main
 * thread. Instances are made through builder().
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
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.wenba.R;

public final class FragmentMyCoin_
    extends FragmentMyCoin
{

    /**
     * Made at construction on that thread's looper; dialog calls posted here run later, even when
     * the caller is already on that thread.
     */
    private Handler handler_ = new Handler();
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // FragmentMyCoin doesn't override onCreateView, so the Fragment default returns null and
        // the layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_epay, container, false);
        }
        return contentView_;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound only after onViewCreated, so init runs with its fields already
        // looked up; findViewById returns null until onCreateView has stored contentView_.
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        this.tvCoin = ((TextView) findViewById(R.id.idCoin));
        this.llNoContent = ((LinearLayout) findViewById(R.id.idNoContent));
        this.tvGiveCoin = ((TextView) findViewById(R.id.idGiveCoin));
        this.ChargeListView = ((ListView) findViewById(R.id.idListCharge));
        init();
    }

    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void stopLoadingDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // A RuntimeException from the parent's body is logged and dropped, so the caller
                // never sees it.
                try {
                    FragmentMyCoin_.super.stopLoadingDialog();
                } catch (final RuntimeException e) {
                    Log.e("FragmentMyCoin_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void startLoadingDialog(final String LoadingStr) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FragmentMyCoin_.super.startLoadingDialog(LoadingStr);
                } catch (final RuntimeException e) {
                    Log.e("FragmentMyCoin_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void GetPayRecList() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                // If the fetch throws before it sends UPDATE_PAY_REC, the exception is only logged
                // and the list keeps its initial visibility.
                try {
                    FragmentMyCoin_.super.GetPayRecList();
                } catch (final RuntimeException e) {
                    Log.e("FragmentMyCoin_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void GetUserCoin() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FragmentMyCoin_.super.GetUserCoin();
                } catch (final RuntimeException e) {
                    Log.e("FragmentMyCoin_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Starts with an empty Bundle, which build attaches as the arguments of a new
         * FragmentMyCoin_.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FragmentMyCoin build() {
            FragmentMyCoin_ fragment_ = new FragmentMyCoin_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
