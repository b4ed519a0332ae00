/*
 * Builds the scrolling notice line itself. Each time the view is attached to a window, it calls
 * FindNotifyList(0, 10) on a new thread. The joined text goes back through post, because views may
 * only be changed on the main thread. An empty result leaves the current text as it is.
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.phone.answer.entity.NotifyMessage;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.wenba.R;

/**
 * The notice bar: one line (R.id.scrollTile_hd) that scrolls when it is longer than the bar. It
 * starts with the android:text given in the layout; once shown, the server's notices
 * (FindNotifyList) replace that text, when there are any.
 */
public class PublicNoticeView extends LinearLayout {

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence text = a.getText(0);
		a.recycle();
		TextView scrollTitle = new TextView(context);
		scrollTitle.setId(R.id.scrollTile_hd);
		scrollTitle.setSingleLine(true);
		scrollTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end. setSelected(true) lets a single-line marquee run
		// without the view having focus.
		scrollTitle.setMarqueeRepeatLimit(-1);
		scrollTitle.setSelected(true);
		scrollTitle.setText(text);
		addView(scrollTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Thread() {
			@Override
			public void run() {
				final StringBuilder text = new StringBuilder();
				for (NotifyMessage notice : WebServiceByRest.FindNotifyList(0, 10)) {
					// Example: two notices A and B give "A：x    B：y    ", and trim then removes
					// the final spaces.
					text.append(notice.Title).append("：").append(notice.Context).append("    ");
				}
				if (text.length() > 0) {
					post(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.scrollTile_hd)).setText(text.toString().trim());
						}
					});
				}
			}
		}.start();
	}
}
