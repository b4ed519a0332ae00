/*
 * Builds in code a centred, dark translucent panel with a spinner above a message line, in the
 * given dialog theme. Instances come only from createDialog. setMessage can change the text at any
 * time, while the dialog is showing included.
 */
package com.hp.phone.answer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, in the given dialog style (R.style.LoadingNoCloseStyle or
 * R.style.LoadingCloseStyle).
 */
public class LoadingDialog extends Dialog {

	private TextView mMessage;

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		// 16 dp in pixels, used all round the panel. The message sits half that distance below the
		// spinner.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#CC000000"));
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setPadding(0, padding / 2, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
		// The window itself is centred, so the panel stays mid-screen whatever gravity the theme
		// sets.
		getWindow().setGravity(Gravity.CENTER);
	}

	public static LoadingDialog createDialog(Context context, int theme) {
		return new LoadingDialog(context, theme);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
