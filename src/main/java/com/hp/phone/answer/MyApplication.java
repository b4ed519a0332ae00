/*
 * Application that holds session objects shared across the process and, at startup, sets up Umeng
 * push handling and the Universal Image Loader. onCreate registers two push callbacks, stores
 * itself as the static instance and then configures image loading, and other code reaches the
 * public fields through getInstance. Push payloads are pipe-separated strings: a received one may
 * force a return to login and is rebroadcast as a question-state change, while a tapped
 * notification can open a question's detail screen or show a review toast.
 */
package com.hp.phone.answer;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.hp.phone.answer.activity.LoginActivity;
import com.hp.phone.answer.activity.QuestionDetailActivity_;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.TCH_ANSWER;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.WentiAndDaan;
import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application's onCreate has reached
     * that assignment.
     */
    private static MyApplication instance;
    
    private PushAgent mPushAgent;

    // /////////////////////////////////////
    // -----全局对象
    public WentiAndDaan wentiAndDaan = new WentiAndDaan();
    public TCH_ANSWER helpWenTi = new TCH_ANSWER();
    public User user = new User();
    public CircleTopic circleTopic = new CircleTopic();
    /**
     * Guards the frozen-account redirect so LoginActivity is started at most once per process,
     * since nothing here sets it back to false.
     */
    public boolean isFirst = false;

    public static MyApplication getInstance() {
        return instance;
    }

    // /////////////////////////////////////////////////////
    // -------生命周期事件
    @Override
    public void onCreate() {
        super.onCreate();        
        
        // Push handlers are registered before instance is assigned, so getInstance is still null
        // during this call.
        iniUmengPush();
        
        instance = this;
        initImageLoader(getApplicationContext());
    }

    /**
     * 初始化友盟推送通知
     */
	private void iniUmengPush() {
		mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        
        // 消息的处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posting to the main-thread looper runs the Toast and the activity start on the
                // UI thread, whichever thread delivers the message.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        LogUtil.i("2222", "msg.custom = " + msg.custom);
                        if (msg.custom.length() == 0)
                            return;
                        // 被踢下线
                        if (msg.custom.equals("ExitWenba")) {
                            // On "ExitWenba", the long toast and LoginActivity (extra main=100)
                            // appear only for the first such message; FLAG_ACTIVITY_NEW_TASK is
                            // needed because the start comes from a non-Activity context.
                            if (!isFirst) {
                                isFirst = true;
                                Toast.makeText(context, "你的账号已被冻结。", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("main", 100);
                                startActivity(intent);
                            }
                        }

                        // split drops trailing empty strings, so a payload of only separators such
                        // as "||" yields length 0 and stops here, while "ExitWenba" yields one
                        // element and still falls through to the broadcast.
                        String[] tip = msg.custom.split("\\|");
                        if (tip.length == 0)
                            return;

                        BroadcastQuestionStateChange(msg.custom);

                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Builder id 1 and every other id both fall back to the default Umeng
                // notification.
                switch (msg.builder_id) {
                    case 1:
                        return super.getNotification(context, msg);
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };

        mPushAgent.setMessageHandler(messageHandler);
        
        // 点击通知的消息处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                LogUtil.i("2222", "Notification msg.custom = " + msg.custom);
                if (msg.custom.length() == 0)
                    return;
                // Example: "abc|3" opens QuestionDetailActivity_ with gui_id "abc", "x|6" shows
                // the under-review toast, and a payload without a second field does nothing.
                String[] tip = msg.custom.split("\\|");
                if (tip.length > 1 && tip[1] != null && tip[1].equals("3")) {// 有新回答
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtra("gui_id", tip[0]);
                    intent.putExtras(bundle);
                    intent.setClass(context, QuestionDetailActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.this.startActivity(intent);
                } else if (tip.length > 1 && tip[1] != null && tip[1].equals("6")) {// 待审中
                    Toast.makeText(context, "同学，你的问题已经解答,正在审核中", Toast.LENGTH_LONG).show();
                }
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	
    /**
     * 问题状态发生变化
     */
	private void BroadcastQuestionStateChange(String msgCustom) {			
		// Rebroadcasts the raw payload under the "msg" extra with action
		// Dictionary.QUESTION_STATE_CHANGE_ACTION, leaving any registered receiver to parse it.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msgCustom);
		intent.putExtras(bundle);
		intent.setAction(Dictionary.QUESTION_STATE_CHANGE_ACTION);
		sendBroadcast(intent);
		Log.i("MyApplication", "sendBroadcast QUESTION_STATE_CHANGE_ACTION");
	}

    /**
     * Must run before ImageLoader.getInstance() serves any request. Threads run at NORM_PRIORITY -
     * 2 = 3, the disk cache is capped at 100*1024*1024 = 104,857,600 bytes with MD5-hashed file
     * names, memory keeps one size per image, and LIFO order loads the most recently queued image
     * first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

}
