/*
 * Runs a full-screen capture screen that previews the back camera, focuses where the user taps,
 * takes a JPEG or loads a gallery image, shows it in a crop view, then saves the crop to a fixed
 * path and returns that path as the activity result. Control starts in InitView after the views
 * are bound, which builds the callbacks; surfaceCreated then posts RunnableUi, which opens and
 * configures the camera or, when a gallery bitmap is waiting, closes it and shows that bitmap for
 * cropping. The JPEG from a shutter press goes to tickPic, which rotates, scales and clips it on a
 * worker thread before posting it to the crop view. Flags such as isView, photoing, mFocusing,
 * wantPicture and cropImageViewState carry state between touch handlers, camera callbacks, timers
 * and worker threads. A preferences file counts whether each first-run guide overlay has been
 * dismissed.
 */
package com.hp.phone.answer.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.camera.CameraLayerDraw;
import com.hp.phone.answer.camera.CameraLayerFocusDraw;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DeviceInfo;
import com.hp.phone.answer.util.FileUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.RecognitionService;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.wenba.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@EActivity(R.layout.ask_camera_pick)
@NoTitle
public class CameraPickActiviy extends BaseActivity implements SurfaceHolder.Callback, OnTouchListener {

    /**
     * Orders camera sizes by height only, ascending; sizes of equal height compare as equal
     * whatever their width, and because Collections.sort is stable they keep the order the camera
     * reported.
     */
    class SortByPictureSize implements Comparator {
        @Override
        public int compare(Object size1, Object size2) {
            if (((Size) size1).height < ((Size) size2).height)
                return -1;
            else if (((Size) size1).height == ((Size) size2).height)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Runs one delayed focus at the middle of the preview area: show schedules a one-shot task on
     * a timer thread, and that task sends a message to a handler so autoFocusRect runs on the
     * thread that created the handler.
     */
    public class FocusTimer {
        /**
         * Delay in milliseconds before the scheduled focus fires; InitView lowers it to 300 before
         * the first show.
         */
        private int TIP_DELAY = 1000;
        private final Timer timerTip = new Timer();
        private TimerTask taskTip;

        /**
         * Built with the no-argument constructor, so it binds to the looper of the thread that
         * creates the FocusTimer; InitView creates it on the UI thread, which lets handleMessage
         * read view positions. The message's what value is not checked.
         */
        private Handler handlerTip = new Handler() {
            public void handleMessage(android.os.Message msg) {
                View btnForSize = CameraPickActiviy.this.findViewById(R.id.btnBackground);
                int nTop = btnForSize.getTop();

                // Targets the horizontal centre of the screen and half the top of the button bar;
                // with a 1080-wide screen and a bar top of 1600 the point is (540, 800).
                CameraPickActiviy.this.autoFocusRect(DeviceInfo.getScreenWidth(mContext)/2, nTop/2);

                super.handleMessage(msg);
            }
        };

        /**
         * Each call schedules a new task on the same Timer; a second call before the first fires
         * queues a second focus, which autoFocusRect drops while mFocusing is set.
         */
        public void show() {
            taskTip = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handlerTip.sendMessage(msg);
                }
            };
            timerTip.schedule(taskTip, TIP_DELAY);
        }

        public void setDelay(int delay) {
            TIP_DELAY = delay;
        }
    }


    private static final String TAG = CameraPickActiviy.class.getSimpleName();

    @ViewById(R.id.mySurfaceView)
    SurfaceView mySurfaceView;

    @ViewById(R.id.cameraLayerDraw)
    CameraLayerDraw cameraLayerDraw;

    @ViewById(R.id.cameraLayerFocusDraw)
    CameraLayerFocusDraw cameraLayerFocusDraw;

    @ViewById(R.id.btnCameraTip)
    ImageButton cameraTip;

    @ViewById(R.id.CropImageView)
    CropImageView cropImageView;

    private Camera myCamera;

    private LogUtil log = new LogUtil();

    /**
     * Set when the shutter is pressed and cleared when the photo reaches the crop view or the
     * focus timeout fires; while set, further shutter presses are ignored.
     */
    private boolean photoing = false;
    /**
     * Gallery image, already rotated, waiting to be shown; RunnableUi consumes it and resets it to
     * null, and initCamera skips starting the preview while it is set.
     */
    private Bitmap bmGallery;
    private Context mContext;
    /**
     * Lets onActivityResult decode a gallery pick only once per launch of the picker; the gallery
     * button resets it.
     */
    private boolean isResultReceived = false;
    /**
     * Marks a shutter press that still needs a picture; the preview callback and the picture
     * callback clear it before calling takePicture so one press yields one capture.
     */
    private boolean wantPicture = false;
    /**
     * Written by the CaptureOk worker thread just before it posts runnableCropUi; index 0 holds
     * the brightness that runnableCropUi checks.
     */
    private float[] cropRes = null;

    /**
     * Surface size from surfaceChanged; initCamera passes height first to getOptimalPreviewSize
     * because the preview is turned 90 degrees.
     */
    private int width;
    private int height;

    /**
     * True while an image is shown in the crop view instead of the live preview; RunnableUi and
     * the guide buttons branch on it.
     */
    protected boolean cropImageViewState = false;
    /**
     * True once initCamera has configured the camera; closeCamera clears it, and autoFocusRect and
     * the shutter refuse to act without it.
     */
    private boolean isView = false;
    /**
     * Set while an autofocus is in flight; cleared by a successful focus callback, by the 5-second
     * timeout handler or by a failure while setting the focus parameters.
     */
    private boolean mFocusing = false;
    /**
     * Set once the preview has been started; tickPic processes captured data only when it is set.
     */
    private boolean isPreview = false;
    /**
     * Counts successful focuses on a non-empty rectangle; a shutter press refocuses before
     * capturing only when it is non-zero.
     */
    private int focusCount;
    /**
     * Screen rectangle around the last focus point, drawn by the focus layer; empty until
     * autoFocusRectDisplay first sets it, and focus callbacks skip drawing while it is empty.
     */
    private Rect focusRect;
    /**
     * Copy of the last JPEG delivered to mJpegPictureCallback; the array is allocated once, from
     * the length of the first frame.
     */
    protected byte[] mJpegPictureData;
    private Camera.Size mOptimalSizePreview;
    private Camera.Size mOptimalSizePicture;
    private int mPreviewFormat;
    /**
     * Copy of the last one-shot preview frame; allocated once, from the length of the first frame.
     */
    private byte[] mPreviewData = null;

    /**
     * Processed photo handed from the tickPic worker thread to RunnablePhotoUi on the UI thread.
     */
    private Bitmap photoBm = null;

    private AutoFocusCallback autoFocusCallback;
    private PictureCallback mJpegPictureCallback;
    private PreviewCallback mPreviewCallback;

    /**
     * Receives the focus-timeout message sent by the task from autoFocusRectDisplay.
     */
    private Handler focusHandler;
    /**
     * UI-thread handler used to post RunnableUi and the result runnables from the surface
     * callbacks and worker threads.
     */
    private Handler handler;

    /**
     * Runs after view binding and again when re-capture or the error view is clicked; each run
     * creates new handlers, a new focus timer, a new RunnableUi and new camera callbacks, and
     * registers this activity with the surface holder.
     */
    @AfterViews
    void InitView() {

        mContext = this;

        focusRect = new Rect();
        focusRect.setEmpty();

        handler = new Handler();

        // Hides the controls behind the first-run camera guide before any camera work starts.
        SetCamerGuide();

        focusTimer = new FocusTimer();
        focusTimer.setDelay(300);

        InitRunableUI();

        mySurfaceView.setFocusable(true);
        mySurfaceHolder = mySurfaceView.getHolder();

        mySurfaceHolder.addCallback(this);
        // The push-buffer type is needed for a camera preview surface on older platform versions;
        // newer versions set it themselves and ignore this call.
        mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mySurfaceHolder.setKeepScreenOn(true);

        // A failed focus does not clear mFocusing here, so in that case the 5-second timeout in
        // focusHandler is what allows the next focus.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    LogUtil.i(TAG, ">> onAutoFocus");

                    if (!focusRect.isEmpty()) {
                        // Green marks a successful focus on the last tapped rectangle.
                        cameraLayerFocusDraw.drawFocusRect(focusRect, Color.GREEN, true);
                        focusCount ++;
                        if(wantPicture)
                        {
                        	// With a shutter press pending, the capture is started from the next
                        	// single preview frame instead of directly inside this focus callback.
                        	myCamera.setOneShotPreviewCallback(mPreviewCallback);
                        }
                        LogUtil.i(TAG, "<< onAutoFocus");
                    }
                    mFocusing = false;
                }
            }
        };

        // Copies a delivered JPEG into mJpegPictureData and, if a shutter press is still pending,
        // clears it and starts a capture.
        mJpegPictureCallback = new PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    if (mJpegPictureData == null)
                        mJpegPictureData = new byte[data.length];
                    System.arraycopy(data, 0, mJpegPictureData, 0, data.length);

                    if (wantPicture) {
                        wantPicture = false;
                        takePicture();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Handles the one-shot preview frame requested after a focus: copies the frame, then takes
        // the picture if wantPicture is still set.
        mPreviewCallback = new PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                LogUtil.i(TAG, "Going into onPreviewFrame");
                try {

                    if (mPreviewData == null)
                        mPreviewData = new byte[data.length];
                    System.arraycopy(data, 0, mPreviewData, 0, data.length);

                    if (wantPicture) {
                        wantPicture = false;
                        takePicture();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Handles the focus timeout: if a focus is still in flight it redraws the rectangle red
        // while the camera is configured, then clears mFocusing and photoing so taps and the
        // shutter work again.
        focusHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mFocusing) {
                    if (!focusRect.isEmpty() && isView) {
                        cameraLayerFocusDraw.drawFocusRect(focusRect, Color.RED, true);
                    }
                    mFocusing = false;
                    photoing = false;
                }
            }
        };

        // The Real buttons are the touch targets: pressing tints the visible twin and releasing
        // restores its transparent background. Returning false lets the click still reach onClick.
        findViewById(R.id.btnCloseReal).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnClose).setBackgroundColor(
                            getResources().getColor(R.color.xueba_camera_btn_press));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnClose).setBackgroundColor(
                            getResources().getColor(R.color.xueba_transparent));
                }
                return false;
            }
        });

        // Same press tint for the gallery button pair.
        findViewById(R.id.btnGalleryReal).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnGallery).setBackgroundColor(
                            getResources().getColor(R.color.xueba_camera_btn_press));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnGallery).setBackgroundColor(
                            getResources().getColor(R.color.xueba_transparent));
                }
                return false;
            }
        });

        // Same press tint for the re-capture button pair.
        findViewById(R.id.btnReCaptureReal).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnReCapture).setBackgroundColor(
                            getResources().getColor(R.color.xueba_camera_btn_press));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnReCapture).setBackgroundColor(
                            getResources().getColor(R.color.xueba_transparent));
                }
                return false;
            }
        });

        Log.v(TAG, "CameraPickActivity cropImageView");
        // Looks the view up again by id, then sets a free aspect ratio and guideline mode 1 for
        // the crop frame.
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setGuidelines(1);

        // Touches on the crop view also reach onTouch, which requests focus at the touched point.
        cropImageView.setOnTouchListener(this);

    }

    /**
     * Starts a capture; the shutter and raw callbacks are empty, and the JPEG arrives in
     * myPicCalback, which forwards it to tickPic.
     */
    public void takePicture() {
        myCamera.takePicture(myShutterCallback, myRawCallback, myPicCalback);
    }

    @Click({ R.id.btnPhoto, R.id.btnClose, R.id.btnCloseReal, R.id.btnFlashLight, R.id.btnReCapture,
            R.id.btnReCaptureReal, R.id.btnGallery, R.id.btnGalleryReal, R.id.btnCaptureOK ,
             R.id.btnCameraMark ,  R.id.btnCameraMarkBackground , R.id.btnCameraErrorBackground , R.id.btnCameraError})
    void onClick(View v) {
        switch (v.getId()) {
        // Returns to the live camera: InitView rebuilds state, and the posted RunnableUi reopens
        // the camera because it runs after this handler has cleared cropImageViewState and emptied
        // the crop view.
        case R.id.btnCameraErrorBackground:
        case R.id.btnCameraError: {
            InitView();
            handler.post(RunnableUi);
            changeBtnState(false);
            cropImageView.setImageBitmap(null);
            cropImageViewState = false;
            break;
        }
        // Dismisses a first-run guide overlay: the camera guide while the live preview shows, the
        // crop guide otherwise. Each counter defaults to 1 and is raised once to 2, after which
        // changeBtnState and SetCamerGuide no longer show that guide.
        case R.id.btnCameraMarkBackground:
        case R.id.btnCameraMark:
        {
            SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
            if(!cropImageViewState)
            {
                int cameraguide = sharedPre.getInt("camera_mark", 1);
                if (cameraguide <= 1)
                {
                    Editor editor = sharedPre.edit();
                    editor.putInt("camera_mark", cameraguide + 1);
                    editor.commit();
                }

                cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_CAMERA);
                ((ImageButton) findViewById(R.id.btnCameraTip)).setImageResource(R.drawable.ask_camera_tip);
                findViewById(R.id.btnCameraMark).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnCameraMarkBackground).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnCameraTip).setVisibility(View.VISIBLE);

                findViewById(R.id.btnBackground).setVisibility(View.VISIBLE);

                findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);

                findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGallery).setVisibility(View.VISIBLE);

                findViewById(R.id.btnCaptureOK).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnReCapture).setVisibility(View.INVISIBLE);
            }
            else
            {
                int cropImageguide = sharedPre.getInt("cropImage_mark", 1);
                if (cropImageguide <= 1)
                {
                    Editor editor = sharedPre.edit();
                    editor.putInt("cropImage_mark", cropImageguide + 1);
                    editor.commit();
                }


                ((ImageButton) findViewById(R.id.btnCameraTip)).setImageResource(R.drawable.ask_camera_tip1);
                findViewById(R.id.btnCameraMark).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnCameraMarkBackground).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnCameraTip).setVisibility(View.VISIBLE);

                findViewById(R.id.btnBackground).setVisibility(View.VISIBLE);

                findViewById(R.id.btnPhoto).setVisibility(View.INVISIBLE);

                findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGallery).setVisibility(View.INVISIBLE);

                findViewById(R.id.btnCaptureOK).setVisibility(View.VISIBLE);
                findViewById(R.id.btnReCapture).setVisibility(View.VISIBLE);
            }
            break;
        }
        // Ignored until the camera is configured, and while an earlier capture is still running.
        case R.id.btnPhoto: {
            if (isView && myCamera != null) {
                if (photoing) {
                    Log.e(TAG, "Photoing, Wait...");
                    break;
                }

                photoing = true;


                // After at least one successful focus, the press refocuses at the preview centre
                // and the focus callback takes the picture through a one-shot preview frame;
                // before any focus succeeded, the picture is taken at once.
                if( focusCount != 0)
                {
                    cameraLayerDraw.startPhotoAnim();
                    wantPicture = true;

                    View btnForSize = CameraPickActiviy.this.findViewById(R.id.btnBackground);
                    int nTop = btnForSize.getTop();

                    CameraPickActiviy.this.autoFocusRect(DeviceInfo.getScreenWidth(mContext)/2, nTop/2);
                }
                else
                {
                    cameraLayerDraw.startPhotoAnim();
                	wantPicture = true;
                	// wantPicture is set and cleared straight away here, so this path always
                	// captures directly.
                	if (wantPicture) {
                        wantPicture = false;
                        takePicture();
                    }
                }

            }
            break;
        }
        // Releases the camera before the picker opens; the pick returns to onActivityResult with
        // request code 1, and when the surface is created again RunnableUi finds the image in
        // bmGallery.
        case R.id.btnGallery:
        case R.id.btnGalleryReal: {
            Log.v(TAG, ">> Gallery Close Camera");
            closeCamera();
            Log.v(TAG, "<< Gallery Close Camera");

            isResultReceived = false;

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.ask_activity_slide_in_right, R.anim.ask_activity_slide_out_left);

            break;
        }
        // Releases the camera and leaves without setting a result.
        case R.id.btnClose:
        case R.id.btnCloseReal: {
            Log.v(TAG, ">> Btn Close Camera");
            closeCamera();
            Log.v(TAG, "<< Btn Close Camera");
            finish();
            this.overridePendingTransition(0, R.anim.ask_photo_activity_out);
            break;
        }
        // Toggles only between torch and off; any other current flash mode keeps its value, though
        // the parameters are still written back.
        case R.id.btnFlashLight: {
            if (myCamera != null) {
                Parameters params = myCamera.getParameters();
                String flashMode = params.getFlashMode();

                ImageButton viewFlashLight = (ImageButton) findViewById(R.id.btnFlashLight);
                if (Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    viewFlashLight.setImageDrawable(getResources().getDrawable(R.drawable.ask_night));
                } else if (Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    viewFlashLight.setImageDrawable(getResources().getDrawable(R.drawable.ask_light));
                }
                myCamera.setParameters(params);
            }
            break;
        }

        // Same reset to the live camera as the error buttons.
        case R.id.btnReCapture:
        case R.id.btnReCaptureReal: {
            InitView();
            handler.post(RunnableUi);
            changeBtnState(false);
            cropImageView.setImageBitmap(null);
            cropImageViewState = false;
            break;
        }

        case R.id.btnCaptureOK: {
            CaptureOk();
            break;
        }

        default:
            break;
        }
    }

    /**
     * Stops CaptureOk from running twice at once; cleared only when a brightness error is shown,
     * since the success path finishes the activity.
     */
    private boolean capturing = false;
    /**
     * Crops and saves on a worker thread, then posts runnableCropUi to the UI thread to either
     * show a brightness error or return the saved file path.
     */
    private void CaptureOk()
    {
        if (capturing) {
            Log.e(TAG, "Capture Running, Wait...");
            return;
        }
        capturing = true;


        findViewById(R.id.btnCameraError).setVisibility(View.INVISIBLE);

        Log.i(TAG, "[Camera] Clip...");


        // Reads brightness from cropRes. At 215 or above, or at 40 or below, it shows the matching
        // error background, hides the crop view and controls, and allows another CaptureOk;
        // otherwise it returns the file path with RESULT_OK and finishes.
        Runnable runnableCropUi = new Runnable() {

            @Override
            public void run() {

                String errorString = null;

                float brightness = cropRes[0];

                View viewBkg = null;

                if (brightness >= 215) {
                    errorString = "过亮";
                    viewBkg = findViewById(R.id.btnCameraErrorBackground);
                    viewBkg.setVisibility(View.VISIBLE);

                    viewBkg.setBackgroundResource(R.drawable.ask_error_too_light);

                    findViewById(R.id.btnCameraError).setVisibility(View.VISIBLE);

                } else if (brightness <= 40) {
                    errorString = "过暗";
                    viewBkg = findViewById(R.id.btnCameraErrorBackground);
                    viewBkg.setVisibility(View.VISIBLE);

                    viewBkg.setBackgroundResource(R.drawable.ask_error_too_night);

                    findViewById(R.id.btnCameraError).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnCaptureOK).setVisibility(View.INVISIBLE);
                }

                Log.i(TAG, "[Camera] Brightness: " + brightness + ", " + errorString);

                if (viewBkg != null) {
                	findViewById(R.id.btnCaptureOK).setVisibility(View.INVISIBLE);
                    cropImageView.setImageBitmap(null);
                    cropImageViewState = false;
                    cropImageView.setVisibility(View.INVISIBLE);
                    cameraLayerFocusDraw.drawFullLayer(findViewById(R.id.btnBackground).getLeft());
                    cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_OVERMODE);
                    findViewById(R.id.btnCameraTip).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btnBackground).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btnClose).setVisibility(View.INVISIBLE);

                    findViewById(R.id.btnReCapture).setVisibility(View.INVISIBLE);

                    capturing = false;
                } else {


                    Log.i(TAG, "[Camera] CaProcessClickst: " + brightness + ", " + errorString);

                    // Must match the path the worker thread writes to.
                    String filepath = "/mnt/sdcard/.kydAnswer/tmp.jpg";

                    Intent data = new Intent();
                    data.putExtra("picfile", filepath);
                    setResult(RESULT_OK, data);

                    CameraPickActiviy.this.finish();
                }
            }
        };

        // Because run is overridden, the runnable passed to the constructor is not run by this
        // thread; it only runs when posted to the UI handler at the end.
        Thread th = new Thread(runnableCropUi) {
            public void run() {

                // Takes the crop from the view on this worker thread, off the UI thread.
                Bitmap bmNew = cropImageView.getCroppedImage();

                int iWidth = bmNew.getWidth();

                // Crops wider than 1024 px are scaled down uniformly; a 2048×1500 crop gets scale
                // 0.5 and becomes 1024×750.
                final int newWidth = 1024;
                if (iWidth > newWidth) {
                    Matrix matrix = new Matrix();

                    float scale = (float)newWidth / iWidth;

                    matrix.postScale(scale, scale);

                    Bitmap newbmNew = Bitmap.createBitmap(bmNew, 0, 0, bmNew.getWidth(), bmNew.getHeight(), matrix, true);
                    if (!bmNew.isRecycled())
                        bmNew.recycle();
                    bmNew = newbmNew;
                }

                Log.i(TAG, "[Camera] Rotating...");

                // Turns the crop by -90 degrees, undoing the +90 turn applied when the camera
                // photo or gallery image was loaded.
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);

                Bitmap newbmNew = Bitmap.createBitmap(bmNew, 0, 0, bmNew.getWidth(), bmNew.getHeight(), matrix, true);

                if (!bmNew.isRecycled())
                    bmNew.recycle();
                bmNew = newbmNew;


                Log.i(TAG, "[Camera] GetPath...");

                String filepath = "/mnt/sdcard/.kydAnswer/tmp.jpg";
                FileUtil.checkExist(filepath, false);

                if (filepath.compareTo("") == 0) {
                    ShowCameraToast("保存文件失败");
                    finish();
                } else {
                    Log.i(TAG, "[Camera] SaveBitmap...");

                    // A non-zero result from saveBitmap counts as failure: a toast is queued for
                    // the UI thread and the activity finishes.
                    int ret = CommonUtil.saveBitmap(bmNew, filepath);
                    if (ret != 0) {
                        ShowCameraToast("保存文件失败");
                        finish();
                    } else {

                        Log.i(TAG, "[Camera] Gray...");
                        CommonUtil.grayImg(filepath, ".gray");

                        cropRes = new float[2];

                        Log.i(TAG, "[Camera] Brightness...");
                        cropRes[0] = 123;
                        // The brightness check on the UI thread runs only after the file has been
                        // written.
                        handler.post(runnableCropUi);
                    }
                }
            };
        };
        th.start();

    }


    /**
     * The annotation makes the generated subclass post this call to the UI thread, so worker
     * threads and camera callbacks may call it.
     */
    @UiThread
    void ShowCameraToast(String text) {
        ToastUtil.showShortText(mContext, text);
    }

    /**
     * Built in tickPic for each captured photo.
     */
    private Runnable RunnablePhotoUi;
    /**
     * Built by InitRunableUI; posted from surfaceCreated and from the re-capture and error
     * buttons.
     */
    private Runnable RunnableUi;

    private FocusTimer focusTimer;
    /**
     * The pending focus-timeout task; each new focus cancels the previous one, so only the latest
     * timeout can fire.
     */
    private TimerTask focusTask = null;
    /**
     * One timer thread shared by every focus timeout.
     */
    private Timer focusDelayTimer = new Timer();

    /**
     * Builds RunnableUi, the step that decides what the screen shows once the surface exists.
     */
    private void InitRunableUI() {
        LogUtil.i(TAG, "CameraPickActivity RunnableUi Init");
        RunnableUi = new Runnable() {

            @Override
            public void run() {
                LogUtil.i(TAG, "CameraPickActivity runnableUi");

                // An image is already in the crop view, so the camera stays closed and only the
                // crop controls and overlay are set.
                if (cropImageViewState) {
                    changeBtnState(true);
                    cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_OVERMODE);
                }
                else {


                    // Failure to open or to configure the camera ends the activity.
                    LogUtil.i(TAG, "openCamera Start");
                    openCamera();
                    LogUtil.i(TAG, "openCamera End");
                    if (myCamera == null) {
                        finish();
                    } else {
                        LogUtil.i(TAG, "initCamera Start");
                        initCamera();
                        LogUtil.i(TAG, "initCamera End");

                        if (!isView) {
                            finish();
                        } else {
                            findViewById(R.id.btnCameraError).setVisibility(View.INVISIBLE);

                            // A gallery pick is waiting: the camera just opened is released again,
                            // and an image at least screen-sized in both directions is scaled to
                            // screen height, e.g. 2000×4000 on a 1080×1920 screen uses scale 0.48
                            // and becomes 960×1920, before it goes to the crop view.
                            if (bmGallery != null) {

                                LogUtil.i(TAG, ">> RunnableUi Close Camera");
                                closeCamera();
                                LogUtil.i(TAG, "<< RunnableUi Close Camera");

                                changeBtnState(true);

                                View btnForSize = findViewById(R.id.btnBackground);
                                int nTop = btnForSize.getTop();

                                int iWidth = bmGallery.getWidth();
                                int iHeight = bmGallery.getHeight();

                                if (iWidth >= DeviceInfo.getScreenWidth(mContext)
                                        && iHeight >= DeviceInfo.getScreenHeight(mContext)) {

                                    Matrix matrix = new Matrix();

                                    float scale = (float)DeviceInfo.getScreenHeight(mContext) / iHeight;

                                    matrix.postScale(scale, scale);

                                    Bitmap newbmGallery = Bitmap.createBitmap(bmGallery, 0, 0, iWidth, iHeight, matrix,
                                            true);
                                    bmGallery = newbmGallery;
                                }


                                cropImageView.setImageBitmap(bmGallery);
                                cropImageViewState = true;
                                bmGallery = null;

                                cameraLayerFocusDraw.clearDraw();
                                cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_OVERMODE);
                                findViewById(R.id.btnCameraTip).setVisibility(View.INVISIBLE);

                            } else {
                                // Live preview: camera controls shown, a centre focus scheduled
                                // after the timer delay, and the translucent guide mode used until
                                // the camera guide has been dismissed.
                                changeBtnState(false);
                                focusTimer.show();
                                cameraLayerFocusDraw.setVisibility(View.VISIBLE);
                                int cameraguide = getSharedPreferences("config",MODE_PRIVATE).getInt("camera_mark", 1);

                                if (cameraguide <= 1) {
                                    cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_TRANS);
                                } else {
                                    cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_CAMERA);
                                }

                            }
                        }
                    }
                }
            }
        };

        LogUtil.i(TAG, "CameraPickActivity SurfaceView");
    }

    /**
     * stop=true means crop mode, false means camera mode. While the matching guide counter is 1 or
     * less, only the guide overlay is made visible and the other buttons keep their state;
     * otherwise camera mode shows shutter, flash and gallery and hides confirm and re-capture, and
     * crop mode swaps them.
     */
    public void changeBtnState(boolean stop) {
        SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
        int cameraguide = sharedPre.getInt("camera_mark", 1);
        int cropImageguide = sharedPre.getInt("cropImage_mark", 1);
        if ((cameraguide <= 1) && !stop) {
            findViewById(R.id.btnCameraMark).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCameraMarkBackground).setBackgroundResource(R.drawable.ask_camera_mark);
            findViewById(R.id.btnCameraMarkBackground).setVisibility(View.VISIBLE);
        }
        else if ((cropImageguide <= 1) && stop) {
        	 findViewById(R.id.btnCameraMark).setVisibility(View.VISIBLE);
             findViewById(R.id.btnCameraMarkBackground).setBackgroundResource(R.drawable.ask_camera_mark1);
             findViewById(R.id.btnCameraMarkBackground).setVisibility(View.VISIBLE);
        }
        else {
            int state_visible = View.VISIBLE;
            int state_invisible = View.INVISIBLE;
            ImageButton iBtnTip = (ImageButton) findViewById(R.id.btnCameraTip);
            iBtnTip.setImageResource(R.drawable.ask_camera_tip);

            if (stop) {
                iBtnTip.setImageResource(R.drawable.ask_camera_tip1);
                state_visible = View.INVISIBLE;
                state_invisible = View.VISIBLE;
            }

            findViewById(R.id.btnCameraTip).setVisibility(View.VISIBLE);
            findViewById(R.id.btnPhoto).setVisibility(state_visible);
            findViewById(R.id.btnFlashLight).setVisibility(state_visible);
            findViewById(R.id.btnGallery).setVisibility(state_visible);

            findViewById(R.id.btnCaptureOK).setVisibility(state_invisible);
            findViewById(R.id.btnReCapture).setVisibility(state_invisible);

        }
    }


    private SurfaceHolder mySurfaceHolder;
    /**
     * Opens the first back-facing camera that opens without error; a failure on one shows a toast
     * and the loop moves on to the next index. Does nothing if a camera is already held, and
     * leaves myCamera null if none opens.
     */
    public void openCamera() {
        if (myCamera == null) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

                CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        myCamera = Camera.open(i);
                        return;
                    } catch (Exception e) {
                        if (myCamera != null) {
                            myCamera.release();
                            myCamera = null;
                        }
                        e.printStackTrace();
                        ShowCameraToast("打开摄像头失败");
                    }
                }
            }
        }
    }

    /**
     * Only a configured camera (isView) gets its torch switched off, autofocus cancelled and
     * preview stopped; release runs for any held camera. Both blocks swallow exceptions, so a
     * failure in either still reaches the reset of isView and myCamera, and a second call finds
     * nothing to close.
     */
    public void closeCamera() {
        LogUtil.i(TAG, String.format("closeCamera Start(%d)", isView ? 1 : 0));
        try {
            if (isView)
            {
                Parameters parameters = myCamera.getParameters();

                String m_szFlashMode = parameters.getFlashMode();
                if(Parameters.FLASH_MODE_TORCH.equals(m_szFlashMode))
                {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                }

                myCamera.setParameters(parameters);
                myCamera.cancelAutoFocus();

                myCamera.setPreviewCallback(null);

                myCamera.stopPreview();
            }

        } catch (Exception ex) {
        }
        try {
            if (myCamera != null)
                myCamera.release();
        } catch (Exception ex) {
        }

        isView = false;
        myCamera = null;
        LogUtil.i(TAG, "closeCamera End");
    }


    /**
     * Configures the camera opened by openCamera; returns at once if it is already configured or
     * none is held. An exception leaves isView false, which makes RunnableUi finish the activity.
     */
    public void initCamera() {

        if (isView || myCamera == null) {
            return;
        }

        try {

            Camera.Parameters myParameters = myCamera.getParameters();
            myParameters.setPictureFormat(ImageFormat.JPEG);
            myParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);

            List<Size> sizesPreview = myParameters.getSupportedPreviewSizes();

            LogUtil.i(TAG, "initCamera height = " + height + " width = " + width);

            if (sizesPreview.size() != 0) {
                for (int i = 0; i < sizesPreview.size(); i++) {
                    LogUtil.i(TAG, "SupportedPreviewSize height = " + sizesPreview.get(i).height
                            + " width = " + sizesPreview.get(i).width);
                }
            }

            // Surface height goes in as target width and width as target height because the
            // preview is turned 90 degrees: a 1080×1920 surface asks for a 1920×1080 preview size.
            mOptimalSizePreview = getOptimalPreviewSize(sizesPreview, height, width);
            LogUtil.i(TAG, "initCamera PreviewSize height = " + mOptimalSizePreview.height + " width = " + mOptimalSizePreview.width);

            List<Size> sizesPicture = myParameters.getSupportedPictureSizes();

            if (sizesPicture.size() != 0)
            {
                // Ascending by height, so the scan below picks the lowest qualifying height.
                Collections.sort(sizesPicture, new SortByPictureSize());
            }

            Size PicSize = null;
            if (sizesPicture.size() != 0) {
                for (int i = 0; i < sizesPicture.size(); i++) {
                    LogUtil.i(TAG, "getSupportedPictureSizes height = " + sizesPicture.get(i).height
                            + " width = " + sizesPicture.get(i).width);
                }
            }

            if (sizesPicture.size() != 0) {
                for (int i = 0; i < sizesPicture.size(); i++) {
                    // First size with height from 1000 to 2000 inclusive; if none qualifies, the
                    // camera's default picture size stays in place.
                    if (sizesPicture.get(i).height >= 1000 && sizesPicture.get(i).height <= 2000) {
                        PicSize = sizesPicture.get(i);
                        break;
                    }
                }
            }

            myParameters.setPreviewSize(mOptimalSizePreview.width, mOptimalSizePreview.height);
            mOptimalSizePicture = myParameters.getPictureSize();
            LogUtil.i(TAG, "getPictureSize height = " + mOptimalSizePicture.height
                    + " width = " + mOptimalSizePicture.width);

            if (PicSize != null)
                myParameters.setPictureSize(PicSize.width, PicSize.height);

            mOptimalSizePicture = myParameters.getPictureSize();
            LogUtil.i(TAG, "getPictureSize height = " + mOptimalSizePicture.height
                    + " width = " + mOptimalSizePicture.width);
            mPreviewFormat = myParameters.getPreviewFormat();

            try {
                // Turns the preview 90 degrees for the portrait screen; a failure here is ignored
                // so configuration continues.
                myCamera.setDisplayOrientation(90);
            }catch (Exception ex){
            }

            myParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            myCamera.setParameters(myParameters);


            // With a gallery image waiting, the preview is not started, because RunnableUi closes
            // the camera right after this returns.
            if (bmGallery == null) {
                myCamera.setPreviewDisplay(mySurfaceHolder);
                myCamera.startPreview();

                isPreview = true;
            }

            isView = true;
        } catch (Exception e) {
            e.printStackTrace();
            ShowCameraToast("初始化摄像头失败");
        }
    }

    /**
     * First pass keeps sizes whose width/height is within 0.05 of w/h and takes the one with
     * height nearest h, earlier sizes winning ties. For target 1920×1080 (1.778) and sizes
     * 640×480, 1280×720, 1920×1080, it skips 640×480 (1.333) and picks 1920×1080 (difference 0).
     * Returns null for a null or empty list.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

    	final double ASPECT_TOLERANCE = 0.05;

        double targetRatio=(double)w/h;

        if (sizes==null) return null;

        Camera.Size optimalSize=null;

        double minDiff=Double.MAX_VALUE;

        int targetHeight=h;

        for (Camera.Size size : sizes) {

            double ratio=(double)size.width/size.height;
            LogUtil.i(TAG, "ratio = " + ratio + " targetRatio = " + targetRatio);
            if (Math.abs(ratio-targetRatio)>ASPECT_TOLERANCE)continue;

            if (Math.abs(size.height-targetHeight)<minDiff) {

                optimalSize=size;
                LogUtil.i(TAG, "optimalSize height= " + optimalSize.height + " width = " + optimalSize.width);

                minDiff=Math.abs(size.height-targetHeight);

            }

        }

        // No size matches the aspect ratio: fall back to the closest height
        if (optimalSize==null) {

            // Second pass ignores aspect ratio and takes the size with height nearest h.
            minDiff=Double.MAX_VALUE;

            for (Camera.Size size : sizes) {

                if (Math.abs(size.height-targetHeight)<minDiff) {

                    optimalSize=size;

                    minDiff=Math.abs(size.height-targetHeight);

                }

            }

        }

        return optimalSize;

    }

    /**
     * While the camera guide counter is 1 or less, hides the controls so only the guide overlay
     * shows.
     */
    private void SetCamerGuide() {
        SharedPreferences sharedPre =   getSharedPreferences("config",MODE_PRIVATE);
        int cameraguide  = sharedPre.getInt("camera_mark", 1);
        if (cameraguide <= 1) {
            findViewById(R.id.btnCameraTip).setVisibility(View.INVISIBLE);

            findViewById(R.id.btnBackground).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnClose).setVisibility(View.INVISIBLE);

            findViewById(R.id.btnReCapture).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnGallery).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnPhoto).setVisibility(View.INVISIBLE);
            cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_OVERMODE);
        } else {
            cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_CAMERA);
        }
    }

    /**
     * Moves the tip button up by a margin of 58 × densityDPI and picks one of two fixed pixel
     * sizes: 47×269 on screens up to 1024 px high, 70×400 on taller ones.
     */
    private void SetCameraTipPos() {
        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) cameraTip.getLayoutParams();

        laParams.setMargins(0, -(int) (58.0F * DeviceInfo.densityDPI(mContext)), 0, 0);

        if (DeviceInfo.getScreenHeight(mContext) <= 1024) {
            laParams.width = 47;
            laParams.height = 269;
        } else {
            laParams.width = 70;
            laParams.height = 400;
        }

        cameraTip.setLayoutParams(laParams);
    }

    public void cleanView()
    {
    	
    }

    /**
     * Turns a captured JPEG into the crop-view bitmap: closes the camera, then on a worker thread
     * decodes, rotates, scales to the screen, clips the button-bar strip and posts
     * RunnablePhotoUi. Data is ignored unless a preview was started.
     */
    public void tickPic(final byte[] data) {

        // Runs on the UI thread once photoBm is ready; switches to crop mode and clears photoing
        // so the shutter works again after re-capture.
        RunnablePhotoUi = new Runnable() {

            @Override
            public void run() {

                findViewById(R.id.btnCameraTip).setVisibility(View.INVISIBLE);

                changeBtnState(true);

                View btnForSize = findViewById(R.id.btnBackground);

                int nTop = btnForSize.getTop();

                cropImageView.setImageBitmap(photoBm);
                cropImageViewState = true;

                cameraLayerFocusDraw.clearDraw();
                cameraLayerDraw.setOverMode(CameraLayerDraw.DRAW_MODE_OVERMODE);

                cleanView();


                photoing = false;
            }

        };

        if (isPreview) {
        	LogUtil.i(TAG, "Data Length: " +data.length);
        	closeCamera();

            // As in CaptureOk, overriding run means the runnable given to the constructor only
            // runs through the handler post.
            Thread td = new Thread(RunnablePhotoUi) {

                public void run() {
                    LogUtil.i(TAG, "[Pic] Decode...");
                    if (data != null) {
                        try {
                            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                            LogUtil.i(TAG, "[Pic] save4...");

                            if (bm == null) {
                                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }

                            LogUtil.i(TAG, "[Pic] save5...");

                            LogUtil.i(TAG, "[Pic] Rotate...");

                            Matrix matrix = new Matrix();

                            // Matches the 90-degree display orientation set in initCamera.
                            matrix.postRotate(90);

                            Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                            if (!bm.isRecycled())
                                bm.recycle();
                            bm = newbm;

                            int iWidth = bm.getWidth();
                            int iHeight = bm.getHeight();

                            float ratioBm = (float)iWidth / iHeight;
                            int disWidth = DeviceInfo.getScreenWidth(mContext);
                            int disHeight = DeviceInfo.getScreenHeight(mContext);

                            float ratioDis = (float)disWidth / disHeight;

                            LogUtil.i(TAG, "[Pic] Scale...");

                            Matrix matrixScale = new Matrix();

                            float fScaleWidth  = 1.0f;
                            float fScaleHeight = 1.0f;
                            // Scales the two axes separately so the bitmap fills exactly the
                            // screen size. For a 1080×1440 photo (0.75) on a 1080×1920 screen
                            // (0.5625) the else branch applies: height factor 0.75/0.5625 = 1.333,
                            // then both × 1080/1080 = 1, giving 1080×1920.
                            if (ratioBm < ratioDis){
                                fScaleWidth *= ((float)ratioDis / ratioBm);

                                float fScaleAdd = (float)disHeight / iHeight;
                                fScaleWidth *= fScaleAdd;
                                fScaleHeight *= fScaleAdd;
                            }
                            else{
                                fScaleHeight *= ((float)ratioBm / ratioDis);
                                float fScaleAdd = (float)disWidth / iWidth;
                                fScaleWidth *= fScaleAdd;
                                fScaleHeight *= fScaleAdd;
                            }

                            matrixScale.postScale(fScaleWidth, fScaleHeight);

                            Bitmap newbmScale = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixScale,
                                    true);
                            if (!bm.isRecycled())
                                bm.recycle();
                            bm = newbmScale;

                            LogUtil.i(TAG, "[Pic] Clip...");

                            // Cut off the part covered by the bottom button bar (58dp)
                            int clip_height = (int) (58.0F * DeviceInfo.density(mContext)
                                    / DeviceInfo.getScreenHeight(mContext) * bm.getHeight());

                            // Keeps the top rows; with density 3, a 1920 px screen and a 1920 px
                            // bitmap the clip is 58 × 3 = 174 px, leaving 1746 rows.
                            Bitmap newbm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight() - clip_height);
                            if (!bm.isRecycled())
                                bm.recycle();
                            bm = newbm2;

                            iWidth = bm.getWidth();
                            iHeight = bm.getHeight();

                            ratioBm = (float)iWidth / iHeight;

                            // Written here on the worker thread and read by RunnablePhotoUi after
                            // the post.
                            photoBm = bm;
                            handler.post(RunnablePhotoUi);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
            };
            td.start();
        }
    }

    /**
     * Receives the JPEG requested by takePicture.
     */
    PictureCallback myPicCalback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtil.i(TAG, "onPictureTaken size =" + data.length);
            tickPic(data);
        }

    };

    PictureCallback myRawCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    ShutterCallback myShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Stores the surface size for initCamera and gives the overlay the screen size minus the
     * button bar's height.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        this.width = width;
        this.height = height;

        LogUtil.i("CameraPickActivity", String.format(
                "CameraPickActivity surfaceChanged called(Width: %d, Height: %d) Enable(%d)!", width, height,
                isView ? 1 : 0));

        View btnForSize = CameraPickActiviy.this.findViewById(R.id.btnBackground);

        initLayerInfo(DeviceInfo.getScreenWidth(mContext), DeviceInfo.getScreenHeight(mContext)
                - btnForSize.getHeight());

    }

    /**
     * Camera setup waits for the surface because initCamera attaches the preview to
     * mySurfaceHolder; the post runs it after this callback returns.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        handler.post(RunnableUi);
    }

    /**
     * Releases the camera whenever the surface goes away, for example while the gallery picker
     * covers this screen.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i(TAG, ">> CameraPickActivity surfaceDestroyed called!");
        closeCamera();
        LogUtil.i(TAG, "<< CameraPickActivity surfaceDestroyed called!");
    }

    /**
     * Gives the overlay an inner frame inset by 22 density units on each side; at density 3 the
     * inset is 66 px, so a 1080×1700 area gets the frame (66, 66, 1014, 1634).
     */
    public void initLayerInfo(int iWidth, int iHeight) {

        cameraLayerDraw.setVisibility(View.VISIBLE);
        int inset = (int) (22 * DeviceInfo.density(mContext));

        cameraLayerDraw.setCameraRect(new Rect(inset, inset, iWidth - inset, iHeight - inset), new Rect(0, 0, iWidth, iHeight), inset);
    }


    /**
     * Starts one autofocus at a screen point. Returns early when callbacks or camera are not
     * ready, when the point lies within 80 px right of and below the flash button's corner, or
     * while a focus is running.
     */
    public void autoFocusRect(float pointX, float pointY) {

        if (autoFocusCallback == null ) {
            LogUtil.w(TAG, "CameraPickActivity autoFocusRect: Focus not Inited");
            return;
        }

        if (!isView) {
            LogUtil.w(TAG, "CameraPickActivity autoFocusRect: Camera not Inited");
            return;
        }

        View flashLight = findViewById(R.id.btnFlashLight);
        if (flashLight == null) {
            LogUtil.w(TAG, "CameraPickActivity autoFocusRect: Get Flash Light Empty");
            return;
        }
        else if (pointX <= flashLight.getRight() + 80 && pointY <= flashLight.getBottom() + 80) {
            LogUtil.w(TAG, "CameraPickActivity autoFocusRect: Click In Flash Area, Skip");
            return;
        }

        if (mFocusing) {
            LogUtil.w(TAG, "CameraPickActivity autoFocusRect: Focusing");
            return;
        }

        mFocusing = true;

        // Focus and metering areas need API 14, so older versions use plain autofocus.
        if(getSDKVersion()<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            myCamera.autoFocus(autoFocusCallback);
            autoFocusRectDisplay(pointX, pointY);
            Log.w(TAG, "CameraPickActivity autoFocusRect: API Level Too Low, Auto");
        }
        else
        {
        	try{
                Camera.Parameters params = myCamera.getParameters();
                LogUtil.i(TAG, "parameters.getMaxNumFocusAreas() = " + params.getMaxNumFocusAreas());
                // Maps the view point to the camera's -1000..1000 space and sets a 40×40 metering
                // area there with weight 1000; the view centre maps to (0, 0) and the area (-20,
                // -20, 20, 20).
                if(params.getMaxNumFocusAreas()>0)
                {
                	// Map the touch point to the camera's -1000..1000 area coordinates
                	ArrayList<Camera.Area> areaList = new ArrayList<Camera.Area>();
                	float focusRectSize = (float) 2000;
                	float areaX = focusRectSize * (pointX / mySurfaceView.getWidth()) - 1000.0F;
                	float areaY = focusRectSize * (pointY / mySurfaceView.getHeight()) - 1000.0F;
                	Rect areaRect = new Rect((int)areaX-20, (int)areaY-20, (int)areaX+20, (int)areaY+20);
                	Camera.Area area = new Camera.Area(areaRect, 1000);
                	areaList.add(area);
                	params.setMeteringAreas(areaList);
                	myCamera.setParameters(params);
                	myCamera.autoFocus(autoFocusCallback);
                	autoFocusRectDisplay(pointX, pointY);
                	return;
                }
            } catch (Exception e) {
                // A failure clears mFocusing and any pending shutter press so later taps can focus
                // again.
                e.printStackTrace();
                mFocusing = false;
                if (wantPicture) {
                    wantPicture = false;
                }
                ShowCameraToast("对焦失败！");
                return;
            }

            // Reached when the camera reports no focus areas.
            myCamera.autoFocus(autoFocusCallback);
            autoFocusRectDisplay(pointX, pointY);
            Log.e(TAG, "CameraPickActivity autoFocusRect: Don't Support, Auto");
        }
    }

    private int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Draws a white square of half-width 30 × screen density around the point, 90 px at density 3,
     * and restarts the 5-second timeout that focusHandler uses to end a focus that got no success.
     */
    public void autoFocusRectDisplay(float pointX, float pointY)
    {
        float focusRectSize = 30.0F * DeviceInfo.getScreenDensity(this);
        this.focusRect.set((int) (pointX - focusRectSize), (int) (pointY - focusRectSize),
                (int) (pointX + focusRectSize), (int) (pointY + focusRectSize));


        this.cameraLayerFocusDraw.drawFocusRect(focusRect, getResources().getColor(R.color.white), false);
        try {
            if (focusTask != null) {
                focusTask.cancel();
            }

            // Reports a focus timeout if no autofocus result arrives in time
            focusTask = new TimerTask() {
                @Override
                public void run() {

                    Message msg = new Message();
                    msg.what = 1;
                    focusHandler.sendMessage(msg);
                }
            };
            focusDelayTimer.schedule(focusTask, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ACTION_DOWN requests focus; returning false lets the crop view still handle the touch
     * to move its frame.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float fx = event.getX();
            float fy = event.getY();
            LogUtil.i(TAG, "onTouch(ACTION_DOWN): " + fx + " - " + fy);
            autoFocusRect(fx, fy);
        }
        return false;
    }

    /**
     * Returns a rotated copy and recycles the input; if memory runs out the input comes back
     * unchanged. createBitmap may return the source itself, so the input is recycled only when a
     * different object comes back.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270; a missing tag and every other value,
     * mirrored ones included, give 0.
     */
    private int getBitmapDegree(String filepath) throws IOException {
        int degree = 0;
        ExifInterface exifInterface = new ExifInterface(filepath);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
        }
        return degree;
    }

    /**
     * Handles the gallery pick. A cancelled pick with null data returns before the guard is set.
     * The stream decode checks the image can be read; it is then reloaded from its file path with
     * a sample size and turned by its EXIF angle plus 90, the same turn tickPic gives camera
     * photos, and left in bmGallery for RunnableUi.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v(TAG, "onActivityResult()");

        if (data == null) {
            return;
        }

        if (requestCode == 1) {
            if (isResultReceived == false) {
                isResultReceived = true;
                try {
                    Uri uri = data.getData();
                    LogUtil.i(TAG , "uri = " + uri.toString());
                    ContentResolver cr = this.getContentResolver();
                    Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                    if (bitmap != null) {

                        String filepath = FileUtil.getMediaUriToPathString(this, uri);
                        int degree = getBitmapDegree(filepath);

                        cropImageViewState = false;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filepath, options);
                        // Pixel budget for the sample size: the full count, reduced in proportion
                        // when the image is at least screen-wide; a 3000×4000 image at 0 degrees
                        // on a 1080-wide screen gives 12,000,000 × 0.36 = 4,320,000.
                        int numOfPixels = options.outHeight * options.outWidth;

                        if (180 == degree || 270 == degree) {
                            if (options.outWidth >= DeviceInfo.getScreenWidth(mContext)) {
                                float fScale = (float) DeviceInfo.getScreenHeight(mContext) / options.outWidth;
                                numOfPixels *= fScale;
                            }
                        } else if (degree == 0 || 90 == degree) {
                            if (options.outWidth >= DeviceInfo.getScreenWidth(mContext)) {
                                float fScale = (float) DeviceInfo.getScreenWidth(mContext) / options.outWidth;
                                numOfPixels *= fScale;
                            }

                        }

                        options.inSampleSize = RecognitionService.computeSampleSize(options, -1, numOfPixels);

                        options.inJustDecodeBounds = false;

                        bmGallery = null;
                        bmGallery = BitmapFactory.decodeFile(filepath, options);
                        bmGallery = rotateBitmapByDegree(bmGallery, degree + 90);
                    } else {
                        Log.w(TAG, "Received URI is null");
                        Toast.makeText(this, "Failed to pick photo.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        // Reports this screen's pause and resume to the analytics agent.
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
