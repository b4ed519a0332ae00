/*
 * Subclass of PersonalInfoActivity that prepares the window, binds its view fields and click
 * listeners and changes the threading of several inherited methods. Removing the title bar happens
 * before super.onCreate; every setContentView variant then binds views, attaches listeners and
 * calls initthis. The adapter, listener, timer, loading dialog, photo and toast methods are posted
 * to a main-thread Handler, while SendPhoneNumberToServer and LoadAreData run on
 * BackgroundExecutor. Each of these overrides returns before the inherited body has run, and
 * runtime exceptions inside the runnables are logged rather than rethrown. IntentBuilder_ builds
 * and sends intents that open this activity.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.hp.phone.answer.widget.RoundImageView;
import com.hp.phone.wenba.R;

public final class PersonalInfoActivity_ extends PersonalInfoActivity {
  /**
   * A no-argument Handler binds to the looper of the thread that builds the activity, which is the
   * main thread, so every post below runs on the UI thread.
   */
  private Handler handler_ = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ runs before super.onCreate so the window feature is requested before any content view
    // can be set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personal_info);
  }

  private void init_(Bundle savedInstanceState) {
    // requestWindowFeature must precede setContentView; calling it afterwards throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * Binds the inherited view fields by id; it runs after every setContentView, so the fields are
   * null until the layout is set.
   */
  private void afterSetContentView_() {
    tvLoginName = ((TextView) findViewById(R.id.idTextName));
    userPhoto = ((ImageView) findViewById(R.id.personUserPhotoTemp));
    editPhone = ((TextView) findViewById(R.id.idEditPhone));
    idLayoutPhoto = ((RelativeLayout) findViewById(R.id.idLayoutPhoto));
    spinnerSheng = ((Spinner) findViewById(R.id.idSpinnerSheng));
    SpinnerUserGrade = ((Spinner) findViewById(R.id.SpinnerUserGrade));
    editName = ((TextView) findViewById(R.id.idEditName));
    editEmail = ((EditText) findViewById(R.id.idEditEmail));
    layoutLoading = ((FrameLayout) findViewById(R.id.idLayoutLoading));
    idEnter = ((Button) findViewById(R.id.idEnter));
    spinnerCity = ((Spinner) findViewById(R.id.idSpinnerCity));
    ivUserPhoto = ((RoundImageView) findViewById(R.id.personUserPhoto));
    spinnerSex = ((Spinner) findViewById(R.id.idSpinnerSex));
    idCancel = ((Button) findViewById(R.id.idCancel));
    {
      View view = findViewById(R.id.idCancel);
      // Each listener is attached only when the id exists in the current layout; all four send the
      // click to the inherited onClick.
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            PersonalInfoActivity_.this.onClick(view);
          }
        }
        );
      }
    }
    {
      View view = findViewById(R.id.idBtnClose);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            PersonalInfoActivity_.this.onClick(view);
          }
        }
        );
      }
    }
    {
      View view = findViewById(R.id.idLayoutPhoto);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            PersonalInfoActivity_.this.onClick(view);
          }
        }
        );
      }
    }
    {
      View view = findViewById(R.id.idEnter);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            PersonalInfoActivity_.this.onClick(view);
          }
        }
        );
      }
    }
    // initthis runs last, after every view field and listener is set, so its code can use them.
    initthis();
  }

  /**
   * All three setContentView forms call afterSetContentView_, so binding happens whichever one the
   * parent code uses.
   */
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

  /**
   * Entry point for opening this screen: intent(context).start(), or get() for the raw Intent.
   */
  public static PersonalInfoActivity_.IntentBuilder_ intent(Context context) {
    return new PersonalInfoActivity_.IntentBuilder_(context);
  }

  @Override
  public void setShengAdapter() {
    // Posting defers the work to the UI thread's queue, so the caller returns before the adapter
    // is set, even when it is already on the UI thread.
    handler_.post(new Runnable() {


      public void run() {
        try {
          // Calling the super method directly runs the inherited body; calling the overridden one
          // would only post another runnable.
          PersonalInfoActivity_.super.setShengAdapter();
        } catch (RuntimeException e) {
          // A RuntimeException is logged with the class tag and dropped, so a failure here never
          // reaches the caller.
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void SetShengListenter() {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.SetShengListenter();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void StartCodeTimerTask() {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.StartCodeTimerTask();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void setCityAdapter() {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.setCityAdapter();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void startLoadingDialog(final String LoadingStr) {
    // The string is captured as a final parameter so the runnable can use it after this method
    // returns.
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.startLoadingDialog(LoadingStr);
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void setGradeAdapter() {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.setGradeAdapter();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void loadUserPhoto() {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.loadUserPhoto();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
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
          PersonalInfoActivity_.super.stopLoadingDialog();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  /**
   * Both RegisterToast overloads, text and string resource id, are posted to the UI thread because
   * toasts are shown from there.
   */
  @Override
  public void RegisterToast(final String ToastStr) {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.RegisterToast(ToastStr);
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void RegisterToast(final int StringId) {
    handler_.post(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.RegisterToast(StringId);
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void SendPhoneNumberToServer() {
    // Runs the network call off the UI thread; any UI update it needs must go through the posted
    // methods above.
    BackgroundExecutor.execute(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.SendPhoneNumberToServer();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void LoadAreData() {
    // Area data is loaded in the background, like the phone request, and not on the UI thread.
    BackgroundExecutor.execute(new Runnable() {


      public void run() {
        try {
          PersonalInfoActivity_.super.LoadAreData();
        } catch (RuntimeException e) {
          Log.e("PersonalInfoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  /**
   * Holds the context used to start the activity; intent_ already targets PersonalInfoActivity_.
   */
  public static class IntentBuilder_ {

    private Context context_;
    private final Intent intent_;

    public IntentBuilder_(Context context) {
      context_ = context;
      intent_ = new Intent(context, PersonalInfoActivity_.class);
    }

    public Intent get() {
      return intent_;
    }

    public PersonalInfoActivity_.IntentBuilder_ flags(int flags) {
      // setFlags replaces any flags already on the intent rather than adding to them; returns the
      // builder for chaining.
      intent_.setFlags(flags);
      return this;
    }

    public void start() {
      context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
      // startActivityForResult exists only on an Activity; any other context falls back to a plain
      // start, so no result is returned.
      if (context_ instanceof Activity) {
        ((Activity) context_).startActivityForResult(intent_, requestCode);
      } else {
        context_.startActivity(intent_);
      }
    }

  }

}
