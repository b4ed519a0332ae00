/*
 * Clips the ImageView's normal drawing to a circle that is rebuilt on each draw, so it follows
 * size changes. save and restore keep the clip off later drawing on the same canvas.
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn inside the largest centred circle.
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		mClip.reset();
		// Example: a view of 200 by 120 gives a circle of radius 60 centred at (100, 60).
		mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
