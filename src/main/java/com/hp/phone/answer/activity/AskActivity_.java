/*
 * Is the concrete AskActivity that gets started: before super.onCreate it copies intent extras
 * into fields and turns off the title bar, and every setContentView binds the views, attaches
 * click listeners and then runs Init. Parent methods that touch the screen are overridden to post
 * the parent body to a main-thread Handler, while data and network methods run the parent body on
 * BackgroundExecutor. In both cases a RuntimeException is logged rather than thrown to the caller.
 * onActivityResult routes request codes to the parent's handlers, and IntentBuilder_ packs the
 * same extras that injectExtras_ reads.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.wenba.R;

public final class AskActivity_
        extends AskActivity
{

    /**
     * Created when the activity object is constructed on the main thread, so posted runnables run
     * on the main looper.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras must be in fields and the window feature requested before super.onCreate and
        // setContentView; requesting a window feature after content is set throws.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_edit);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    /**
     * Only the photo view and the submit button get listeners, both routed to the parent's
     * OnClick. Init runs last so it sees bound fields, and it runs again if the content view is
     * set again.
     */
    private void afterSetContentView_() {
        mBtnSubmit = ((Button) findViewById(R.id.AskSubmit));
        etTitle = ((EditText) findViewById(R.id.idQuestionTitle));
        tvCoin = ((TextView) findViewById(R.id.idCoin));
        ivQusPic = ((ImageView) findViewById(R.id.idQusetionPic));
        {
            View view = findViewById(R.id.idQusetionPic);
            // A layout without this id gets no listener instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AskActivity_.this.OnClick(view);
                    }

                }
                );
            }
        }

        {
            View view = findViewById(R.id.AskSubmit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AskActivity_.this.OnClick(view);
                    }

                }
                );
            }
        }

        Init();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload rebinds the views after the parent has installed the new
        // content.
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 a first back press is forwarded to onBackPressed; the event
        // still goes on to the parent afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static AskActivity_.IntentBuilder_ intent(Context context) {
        return new AskActivity_.IntentBuilder_(context);
    }

    /**
     * Unchecked cast: the real type check happens where the result is assigned to a field, so a
     * mismatch throws ClassCastException inside the caller's try.
     */
    private< T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * With no extras Bundle nothing changes, and a missing key leaves its field untouched. The
     * keys differ from the field names: "ocr" fills mOcrNotAnswer and "xuetangUrl" fills picPath.
     */
    private void injectExtras_() {
        Intent intent_ = this.getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("wentiInfo")) {
                try {
                    wentiInfo = cast_(extras_.get("wentiInfo"));
                } catch (ClassCastException e) {
                    Log.e("AskActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ocr")) {
                try {
                    mOcrNotAnswer = cast_(extras_.get("ocr"));
                } catch (ClassCastException e) {
                    Log.e("AskActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("xuetangUrl")) {
                try {
                    picPath = cast_(extras_.get("xuetangUrl"));
                } catch (ClassCastException e) {
                    Log.e("AskActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so that replacing the intent also updates the fields.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void stopLoadingDialog() {
        // Posting lets callers on any thread return at once; the parent body runs later on the
        // main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.stopLoadingDialog();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void InitExptandListView() {
        // Same main-thread posting as stopLoadingDialog.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.InitExptandListView();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showToast(final String content) {
        // content is final so the Runnable can capture it for the later call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.showToast(content);
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
                    AskActivity_.super.startLoadingDialog(LoadingStr);
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void PopupWindowTeachInfo() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.PopupWindowTeachInfo();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void GetUserCoin() {
        // Runs the parent body off the main thread; the caller returns before the work is done.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.GetUserCoin();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void LoadNianAndSubjectData() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.LoadNianAndSubjectData();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void GetPayCoinWentiList() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.GetPayCoinWentiList();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void AddQuestionToServerForCost(final int questionType, final int coin) {
        // questionType and coin are final so the background Runnable can capture them.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.AddQuestionToServerForCost(questionType, coin);
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void addHelpWenTiToServer() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AskActivity_.super.addHelpWenTiToServer();
                } catch (RuntimeException e) {
                    Log.e("AskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then dispatch on request code: 1 calls CheckPayResult without data, 2
        // passes data, possibly null, to onCameraResult, and any other code does nothing;
        // resultCode is not examined.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                CheckPayResult();
                break;
            case 2:
                onCameraResult(data);
                break;
        }
    }

    /**
     * Builds intents aimed at this class; setters return the builder so calls chain, using the
     * same keys injectExtras_ reads.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AskActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AskActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags already on the intent instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A context that is not an Activity cannot receive a result, so the intent is started
            // plainly and requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public AskActivity_.IntentBuilder_ wentiInfo(Wenti wentiInfo) {
            intent_.putExtra("wentiInfo", wentiInfo);
            return this;
        }

        public AskActivity_.IntentBuilder_ mOcrNotAnswer(String mOcrNotAnswer) {
            intent_.putExtra("ocr", mOcrNotAnswer);
            return this;
        }

        public AskActivity_.IntentBuilder_ picPath(String picPath) {
            intent_.putExtra("xuetangUrl", picPath);
            return this;
        }

    }

}
