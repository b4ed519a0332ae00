/*
 * Adds no behaviour to View, so it shows only what View itself draws, such as a background.
 */
package com.hp.phone.answer.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraPickEmptyDraw extends View {

	public CameraPickEmptyDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
