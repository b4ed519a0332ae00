/*
 * Launching this subclass makes onCreate request the window feature and set the camera layout.
 * Each setContentView then binds the surface, the two overlay drawers, the tip button and the crop
 * view. It then attaches listeners and calls InitView last, so InitView can rely on all of them.
 * ShowCameraToast is queued on the main-thread handler, so camera or worker code can call it from
 * any thread. IntentBuilder_ launches this subclass with no extras.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.hp.phone.answer.camera.CameraLayerDraw;
import com.hp.phone.answer.camera.CameraLayerFocusDraw;
import com.hp.phone.wenba.R;

/**
 * Subclass of CameraPickActiviy that binds its views and the thirteen buttons, all routed to
 * onClick. The gallery result is handled by the base class's own onActivityResult.
 */
public final class CameraPickActiviy_
    extends CameraPickActiviy
{

    /**
     * Created while the activity is constructed on the main thread, so posted toasts run there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_camera_pick);
    }

    private void init_(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void afterSetContentView_() {
        // Each cast holds only if the layout declares that view class at the id, otherwise it
        // throws ClassCastException.
        mySurfaceView = ((SurfaceView) findViewById(R.id.mySurfaceView));
        cameraLayerDraw = ((CameraLayerDraw) findViewById(R.id.cameraLayerDraw));
        cameraLayerFocusDraw = ((CameraLayerFocusDraw) findViewById(R.id.cameraLayerFocusDraw));
        cameraTip = ((ImageButton) findViewById(R.id.btnCameraTip));
        cropImageView = ((CropImageView) findViewById(R.id.CropImageView));
        {
            View view = findViewById(R.id.btnPhoto);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Every listener forwards to the one base onClick with the clicked view,
                        // so that method is the single place where button behaviour lives.
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // btnClose and btnCloseReal get identical listeners, so any difference between them
            // can only come from onClick checking which view was passed.
            View view = findViewById(R.id.btnClose);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnCloseReal);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnFlashLight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // Like the close pair, btnReCapture and btnReCaptureReal share one dispatch and are
            // told apart only by the view passed in.
            View view = findViewById(R.id.btnReCapture);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnReCaptureReal);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // The gallery pair works the same way. Only the launch goes through onClick; the
            // result returns to the base class.
            View view = findViewById(R.id.btnGallery);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnGalleryReal);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // btnCaptureOK is wired like the rest, with nothing extra here.
            View view = findViewById(R.id.btnCaptureOK);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // The mark button and its background view each get a listener, so a tap on either
            // reaches onClick.
            View view = findViewById(R.id.btnCameraMark);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnCameraMarkBackground);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // The error background and the error button are both wired, so either can close or act
            // on the error view through onClick.
            View view = findViewById(R.id.btnCameraErrorBackground);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnCameraError);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CameraPickActiviy_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Runs after all fields and listeners above are set.
        InitView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super installs the layout first, so findViewById in afterSetContentView_ can find the
        // views.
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

    public static CameraPickActiviy_.IntentBuilder_ intent(Context context) {
        return new CameraPickActiviy_.IntentBuilder_(context);
    }

    @Override
    public void ShowCameraToast(final String text) {
        // Returns before the toast shows. Posting lets callers off the main thread use it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // A RuntimeException from the base toast is logged instead of crashing the main
                // thread.
                try {
                    CameraPickActiviy_.super.ShowCameraToast(text);
                } catch (RuntimeException e) {
                    Log.e("CameraPickActiviy_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The explicit Intent names the subclass, because launching the base class would leave
            // its views unbound.
            intent_ = new Intent(context, CameraPickActiviy_.class);
        }

        public Intent get() {
            return intent_;
        }

        public CameraPickActiviy_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. From another Context the screen is started
            // and requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
