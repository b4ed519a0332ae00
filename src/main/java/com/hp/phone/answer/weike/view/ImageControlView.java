/*
 * Shows a picture that one finger drags and two fingers scale, as one layer in a stack of
 * pictures. A first touch outside the drawn picture returns false, so the event goes to the view
 * beneath. A touch that lands on the picture is kept for the whole gesture. Each gesture copies
 * matrix into savedMatrix when it starts, and every move rebuilds matrix from that copy. Offsets
 * and scale factors are therefore measured from the gesture's start and never added up move by
 * move.
 */
package com.hp.phone.answer.weike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放的图片，变换保存在matrix中
 */
public class ImageControlView extends ImageView {
	/** 当前变换 */
	public Matrix matrix = new Matrix();
	/** 0 空闲，1 拖动，2 缩放 */
	public int mode = 0;
	/** 在拼图层中的叠放顺序 */
	public int orderIndex = 0;

	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private boolean isOnImage = false;

	public ImageControlView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 当前触摸是否按在图片上
	 */
	public boolean isOnImageView() {
		return isOnImage;
	}

	public void setImageBitmapWithMatrix(Bitmap bitmap, Matrix m) {
		setImageBitmap(bitmap);
		if (m != null) {
			// A null matrix keeps whatever transform this view already holds.
			matrix.set(m);
		}
		setImageMatrix(matrix);
	}

	/**
	 * 释放图片；matrix保留，View可再设图片使用
	 */
	public void Destory() {
		Drawable drawable = getDrawable();
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mode = 0;
		isOnImage = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The hit test maps the picture's bounds through the current image matrix, so a moved
			// or scaled picture is hit where it is drawn.
			isOnImage = isPointOnImage(event.getX(), event.getY());
			if (!isOnImage) {
				// 不在图片上，交给下面的图片处理
				return false;
			}
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart. A smaller start
			// distance would make newDist / oldDist jump on tiny finger moves. Below it the
			// gesture stays a drag.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == 2 && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Example: fingers 100 px apart at the start and 150 px apart now give a scale
					// of 1.5 about the midpoint taken when the second finger went down.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture. The finger still down does not drag
			// again until all fingers lift and a new first touch comes.
			mode = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = 0;
			isOnImage = false;
			break;
		}
		return true;
	}

	private boolean isPointOnImage(float x, float y) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(rect);
		return rect.contains(x, y);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
