/*
 * Lets a signed-in user post a topic made of a title, a photo or both to the circle given by the
 * "type" extra. Init prepares image display options and warns when offline. A submit click goes
 * through submitTopic, which checks input and hands off to addTopicToServer on a background
 * thread. That method fills a CircleTopic from the extras, the application's user and the title
 * box, uploads any photo first through uploadFileToServer, and then posts the topic, with the
 * loading dialog shown and hidden on the UI thread. The photo path comes back from the camera
 * screen under request code 2 and is kept in strPicPath.
 */
package com.hp.phone.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.UUID;

import org.kobjects.base64.Base64;

@EActivity(R.layout.activity_addcircletopic)
@NoTitle
public class AddCircleTopicActicity extends BaseActivity {

    private final String TAG = AddCircleTopicActicity.class.getSimpleName();

    @ViewById(R.id.idQuestionTitle)
    EditText etTitle;
    @ViewById(R.id.idQusetionPic)
    ImageView ivQusPic;

    @ViewById(R.id.AskSubmit)
    Button mBtnSubmit;

    @Extra("type")
    String mCurrenttype;

    @Extra("currentCount")
    String mCurrentCount = null;
    /**
     * An empty string means no photo has been chosen; submitTopic and addTopicToServer both test
     * its length.
     */
    private String strPicPath = "";

    /**
     * Read once when the activity object is constructed, so a user set on the application later is
     * not seen by this screen.
     */
    private User user = MyApplication.getInstance().user;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public static String mDBPaht;
    private LoadingDialog loadingDialog;

    private static final int ASK_QUESTION_TYPE_NORMAL = 5;      //普通提问
    public static final int ASK_QUESTION_TYPE_FASTASK = 6;
    public static final int ASK_QUESTION_TYPE_ORC = 7;      //ORC提问


    private DisplayImageOptions options;


    @AfterViews
    void Init() {

        NetUtil.checkNet(this);

        // RGB_565 stores two bytes per pixel, half of ARGB_8888, for the preview image; EXIF
        // orientation is honoured so camera shots display upright.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.anim.loading_anim)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.ic_error)
                .considerExifParams(true)
                .build();

        // Only a warning: the screen stays open, and submitTopic checks the network again before
        // sending.
        if (!NetUtil.getNetState()) {
            ToastUtil.showLongText(AddCircleTopicActicity.this, "当前无网络,无法提问问题!");
            return;
        }
    }


    /**
     * Runs on the UI thread from the submit click and rejects sending when offline, or when both
     * title and photo are blank after trimming, e.g. a title of "   " with no photo shows the
     * toast and sends nothing.
     */
    private void submitTopic() {
        String strEditTitle = etTitle.getText().toString();
        if (!NetUtil.getNetState()) {
            ToastUtil.showLongText(AddCircleTopicActicity.this, "当前无网络,无法提问问题!");
            return;
        }

        if (strEditTitle.trim().length() == 0 && strPicPath.trim().length() == 0) {
            ToastUtil.showShortText(AddCircleTopicActicity.this, "问题简述和图片不能同时为空！");
            return;
        }


        // Returns at once; the upload and post run on a background thread.
        addTopicToServer();


    }


    /**
     * 添加帖子提交到服务器
     */
    @Background
    void addTopicToServer() {

        // Posted to the UI thread, so the dialog can appear slightly after the work below has
        // started.
        startLoadingDialog("问题提交中,请耐心等待...");

        CircleTopic newTopic = new CircleTopic();
        // A fresh random id per submission, so two taps on submit create two separate topics.
        newTopic.GUID_ID = UUID.randomUUID().toString();
        // The "type" extra becomes the id of the circle the topic belongs to.
        newTopic.CGUID_ID = mCurrenttype;
        newTopic.StuGuid = user.GUID_ID;
        newTopic.StuLoginId = user.LOGINID;
        newTopic.StuTouxiang = user.TOUXIANG;
        newTopic.IsShow = 1;
        newTopic.Context = etTitle.getText().toString();
        newTopic.DateTime = DateTimeUtil.getCurTimeToStringWithSecond();
        boolean isSuccess = false;
        // With a photo, the topic is posted only if the upload returned a server path; a failed
        // upload leaves isSuccess false and nothing is posted.
        if (strPicPath != null && strPicPath.length() != 0) {
            String UploadPicPath = uploadFileToServer(strPicPath, 0);
            if (UploadPicPath != null) {
                newTopic.Img = UploadPicPath;
                isSuccess = WebServiceByRest.AddCircleTopic(newTopic);
            }
        } else
            isSuccess = WebServiceByRest.AddCircleTopic(newTopic);

        stopLoadingDialog();
        // nToastStr is a field so the Runnable below can read the message chosen on this
        // background thread.
        if (isSuccess) {
            nToastStr = "发帖成功！";
            finish();
        } else
            nToastStr = "发帖失败,请稍后重试！";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongText(AddCircleTopicActicity.this, nToastStr);
            }
        });
    }

    @UiThread
    void startLoadingDialog(String LoadingStr) {
        // A dialog is built only when none exists, and the message is set only then; because
        // stopLoadingDialog clears the field, each start after a stop builds a new dialog with the
        // new text.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(AddCircleTopicActicity.this,
                    R.style.LoadingNoCloseStyle);
            loadingDialog.setMessage(LoadingStr);
            loadingDialog.setCancelable(false);
        }
        // Showing a dialog for an activity that is finishing fails with a window error, so the
        // show is skipped then.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @UiThread
    void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Cleared so the next startLoadingDialog builds a fresh dialog.
        loadingDialog = null;
    }


    /**
     * 上传文件到服务器地址
     */
    private String uploadFileToServer(String picPath, int type) {
        // Reads the whole file into memory, Base64-encodes it and uploads it, returning the server
        // path; it returns null on any read error or on a null or empty server reply. type 1 gives
        // the ".zip" suffix, and any other value gives ".jpg"; this screen passes 0.
        String encoded = null;
        LogUtil.i(TAG, "上传转化流开始");
        try {

            FileInputStream picstream = new FileInputStream(picPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of file, which ends the loop; a 2500-byte file is taken in
            // reads of 1024, 1024 and 452 bytes.
            while ((count = picstream.read(buffer)) >= 0) {
                baos.write(buffer, 0, count);
            }
            // Base64 grows data by a third: 3000 bytes become 4000 characters.
            encoded = Base64.encode(baos.toByteArray());
            picstream.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A file that cannot be opened or read yields null, which addTopicToServer treats as a
            // failed post.
            return null;
        }
        LogUtil.i(TAG, "上传转化流结束");
        if (encoded != null) {
            LogUtil.i(TAG, "上传服务器开始");
            String strType = ".jpg";
            // 如果需要压缩
            if (type == 1)
                strType = ".zip";
            String strFilePath = WebServiceByRest.UpLoadFile(encoded, strType);
            LogUtil.i(TAG, "上传服务器结束");
            LogUtil.i(TAG, "上传服务器地址：" + strFilePath);
            if (strFilePath != null && strFilePath.length() != 0)
                return strFilePath;
        }
        return null;
    }


    /**
     * Request code 2 matches the startForResult(2) used for the camera in OnClick.
     */
    @OnActivityResult(2)
    void onCameraResult(Intent data) {
        if (data != null) {
            // The path comes from the "picfile" extra set by the camera screen.
            strPicPath = data.getExtras().getString("picfile");
            ivQusPic.setVisibility(View.VISIBLE);
            if (strPicPath.length() != 0) {
                imageLoader.displayImage("file://" + strPicPath, ivQusPic, options);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; an id with no case does nothing.
     */
    @Click({2131099663, 2131099662, 2131099668, 2131099664})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.idBtnClose:
                finish();
                break;

            // Tapping the surrounding layout focuses the title box and opens the soft keyboard.
            case R.id.layout2:
                etTitle.requestFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(etTitle, 0);
                break;
            case R.id.AskSubmit:
                submitTopic();
                break;
            case R.id.takePhoto:
                //拍照提问
                CameraPickActiviy_.intent(this)
                        .startForResult(2);
                break;
        }
    }

    /**
     * Written on the background thread in addTopicToServer and read in the Runnable it posts to
     * the UI thread.
     */
    String nToastStr;


    /**
     * Pause and resume are forwarded to the analytics agent so it can time sessions.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
