/*
 * Subclass of ChatActivity that carries out what its annotations declare. Setting the layout in
 * onCreate triggers afterSetContentView_, which finds the two views, hooks btn_send to OnClick and
 * then calls init. The UI-thread methods are re-posted through handler_ to its thread's message
 * queue, and the background methods are handed to BackgroundExecutor; in both, a RuntimeException
 * is logged instead of propagating. IntentBuilder_ builds and launches an Intent that targets this
 * class.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.answer.entity.ChatMsgEntity;
import com.hp.phone.wenba.R;

public final class ChatActivity_
    extends ChatActivity
{

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; every
     * UI-thread override below goes through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate and has no work here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout after super.onCreate is what triggers view lookup, click binding and
        // init.
        setContentView(R.layout.activity_chat);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs after every setContentView overload; views are assigned before init so init and the
     * methods it starts can use lvChat and etSendMsg.
     */
    private void afterSetContentView_() {
        etSendMsg = ((EditText) findViewById(R.id.et_sendmessage));
        lvChat = ((ListView) findViewById(R.id.lv_chat));
        {
            View view = findViewById(R.id.btn_send);
            // A layout without btn_send leaves sending unbound instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ChatActivity_.this.OnClick(view);
                    }

                }
                );
            }
        }
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static ChatActivity_.IntentBuilder_ intent(Context context) {
        return new ChatActivity_.IntentBuilder_(context);
    }

    /**
     * Each call returns at once; the toast appears when the posted runnable runs, even when called
     * from the main thread itself.
     */
    @Override
    public void ShowToastWithUiThread(final int iStrId) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ChatActivity_.super.ShowToastWithUiThread(iStrId);
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void UpdateMsgAdapter() {
        // Because the refresh is posted, a list change queued earlier on the same looper, such as
        // the runOnUiThread add in AddMessageToServer, is applied first.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ChatActivity_.super.UpdateMsgAdapter();
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void stopLoadingDialog() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ChatActivity_.super.stopLoadingDialog();
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void startLoadingDialog(final String LoadingStr) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ChatActivity_.super.startLoadingDialog(LoadingStr);
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void ShowToastWithUiThread(final String str) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ChatActivity_.super.ShowToastWithUiThread(str);
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void GetChatMsgFromServer() {
        // The caller returns immediately; the load runs on a BackgroundExecutor thread, and
        // checked exceptions are already caught inside the parent method.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ChatActivity_.super.GetChatMsgFromServer();
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void AddMessageToServer() {
        // The input field is read and the server call made on the executor thread, not on the
        // caller's.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ChatActivity_.super.AddMessageToServer();
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void DeleteChatMessage(final ChatMsgEntity msgEntity) {
        // msgEntity is captured as final so the runnable deletes the entry chosen at click time.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ChatActivity_.super.DeleteChatMessage(msgEntity);
                } catch (final RuntimeException e) {
                    Log.e("ChatActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    /**
     * Builds an Intent for ChatActivity_, the class to start, since ChatActivity itself sets no
     * layout and binds no views.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChatActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set before instead of adding to them.
         */
        public ChatActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // With a non-Activity context it falls back to startActivity, so no result comes back
            // and requestCode goes unused.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
