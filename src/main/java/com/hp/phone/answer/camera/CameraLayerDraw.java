/*
 * Draws a mask around a scan frame and a short white border pulse over it. setCameraRect supplies
 * the inner frame, the outer mask box and the band width. setOverMode picks one of three mask
 * styles and redraws. startPhotoAnim starts a timer that posts a message on each tick; the handler
 * then steps the border thickness and invalidates, and onDraw paints the mask first and the border
 * band on top.
 */
package com.hp.phone.answer.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.hp.phone.wenba.R;

import java.util.Timer;
import java.util.TimerTask;

public class CameraLayerDraw extends View {

	public static final int DRAW_MODE_TRANS = 1;
	public static final int DRAW_MODE_OVERMODE = 2;
	public static final int DRAW_MODE_CAMERA = 3;

	/**
	 * Outer box of both the mask and the border pulse. It starts empty, and while it is empty
	 * onDraw paints neither.
	 */
	private Rect mainRect = new Rect();
	private Rect rect = new Rect();  
	private int mOverMode = DRAW_MODE_CAMERA;
	private int animBorder = 0;
	private int emptyWidth;
	private boolean animBorderForward = true;
	private Timer timer = new Timer();

	/**
	 * 动画时钟：边框先加宽再收回，结束后停止计时器
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Grows by 2 from 0 while the value is at most 30, so it peaks at 32. The next tick
			// only flips the direction. It then steps 32, 30, ... 0, and the tick that finds 0
			// cancels the timer.
			int BORDER_STEP = 2;
			if (animBorderForward) {
				if (animBorder <= 30) {
					animBorder += BORDER_STEP;
				} else {
					animBorderForward = false;
				}
			} else {
				if (animBorder >= BORDER_STEP) {
					animBorder -= BORDER_STEP;
				} else {
					timer.cancel();
				}
			}
			invalidate();
			super.handleMessage(msg);
		}
	};

	public CameraLayerDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != canvas) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// SRC mode writes each colour, alpha included, straight over the pixels below instead
			// of blending it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			drawCamerRect(canvas, paint);
			drawAnimRect(canvas, paint);
		}
	}

	private void drawAnimRect(Canvas canvas, Paint paint) {
		if (null != canvas && (!mainRect.isEmpty())) {
			paint.setColor(getResources().getColor(R.color.xueba_white));
			paint.setStyle(Paint.Style.FILL);
			// The side bands start below the top band. For mainRect (0,0,100,200) and animBorder
			// 10, the sides cover columns 0–10 and 90–100 from y 10 to 200.
			canvas.drawRect(mainRect.left, mainRect.top, mainRect.right, mainRect.top + animBorder, paint);
			canvas.drawRect(mainRect.left, mainRect.top + animBorder, mainRect.left + animBorder, mainRect.bottom, paint);
			canvas.drawRect(mainRect.right - animBorder, mainRect.top + animBorder, mainRect.right, mainRect.bottom, paint);
			canvas.drawRect(mainRect.left, mainRect.bottom - animBorder, mainRect.right, mainRect.bottom, paint);
		}
	}

	private int maskRightColor = getResources().getColor(R.color.xueba_view_right_mask);
	private int maskRightNewColor = getResources().getColor(R.color.xueba_view_right_new_mask);
	private void drawCamerRect(Canvas canvas, Paint paint) {
		if (null != canvas && (!rect.isEmpty()) && (!mainRect.isEmpty())) {
			switch (mOverMode) {
				case DRAW_MODE_TRANS:
					paint.setColor(maskRightColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), paint);
					break;
				case DRAW_MODE_OVERMODE:
					// With SRC mode this colour replaces whatever is in that box rather than
					// tinting it.
					paint.setColor(getResources().getColor(R.color.xueba_transparent));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), paint);
					break;
				case DRAW_MODE_CAMERA:
					paint.setColor(maskRightColor);
					paint.setStyle(Paint.Style.FILL);
					// Four bands of width emptyWidth around the edge of mainRect leave its middle
					// unpainted. For mainRect (0,0,400,600) and emptyWidth 50, the bands are top
					// rows 0–49, left columns 0–49, right columns 351–400 and bottom rows 551–600.
					canvas
					.drawRect(mainRect.left, mainRect.top, mainRect.right, mainRect.top + emptyWidth - 1,
							paint);
					canvas.drawRect(mainRect.left, mainRect.top + emptyWidth - 1, mainRect.left + emptyWidth - 1,
							mainRect.bottom - 1, paint);
					canvas.drawRect(mainRect.right - emptyWidth + 1, mainRect.top + emptyWidth - 1,
							mainRect.right, mainRect.bottom, paint);
					canvas.drawRect(mainRect.left, mainRect.bottom - emptyWidth + 1, mainRect.right, mainRect.bottom,
							paint);
					// 绘制扫描框四角的边框线
					 paint.setColor(maskRightNewColor);
					 paint.setStyle(Paint.Style.STROKE);
					 paint.setStrokeWidth(3f);
					 // Each corner gets two 60-pixel arms in 3-pixel strokes, and some arms start
					 // one pixel past the corner point.
					 int cornerLength = 60;
					 canvas.drawLine(rect.left - 1, rect.top, rect.left + cornerLength, rect.top, paint); // 左上横线
					 canvas.drawLine(rect.left, rect.top + 1, rect.left, rect.top + cornerLength, paint); // 左上竖线
					 canvas.drawLine(rect.left, rect.bottom - cornerLength, rect.left, rect.bottom + 1, paint); // 左下竖线
					 canvas.drawLine(rect.left - 1, rect.bottom, rect.left + cornerLength, rect.bottom, paint); // 左下横线
					 canvas.drawLine(rect.right - cornerLength, rect.bottom, rect.right + 1, rect.bottom, paint);
					 // 右下横线
					 canvas.drawLine(rect.right, rect.bottom + 1, rect.right, rect.bottom - cornerLength, paint);
					 // 右下竖线
					 canvas.drawLine(rect.right, rect.top - 1, rect.right, rect.top + cornerLength, paint); // 右上竖线
					 canvas.drawLine(rect.right - 1, rect.top, rect.right - cornerLength, rect.top, paint); // 右上横线
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Needs a new Timer, because a cancelled Timer cannot schedule again. A tick every 10 ms gives
	 * about 33 ticks, so the run lasts roughly a third of a second. A run still going is stopped
	 * first.
	 */
	public void startPhotoAnim() {
		// Only the direction is reset. A restart during the shrinking phase therefore grows again
		// from the current thickness, not from 0.
		animBorderForward = true;
		timer.cancel();
		timer = new Timer();
		timer.schedule(new MyTimerTask(), 0, 10);
	}

	/**
	 * 设置扫描框的区域
	 * 
	 * @param rect1 扫描框
	 * @param rect2 遮罩的外框
	 * @param emptyWidth 遮罩边的宽度
	 */
	public void setCameraRect(Rect rect1, Rect rect2, int emptyWidth) {
		// Keeps the caller's Rect objects themselves and does not invalidate, so the new frame
		// shows on the next redraw.
		this.mainRect = rect2;
		this.rect = rect1;
		this.emptyWidth = emptyWidth;
	}

	/**
	 * Any mode other than the three constants falls to the default branch: no mask is drawn, but
	 * the border pulse still is.
	 */
	public void setOverMode(int mode) {
		this.mOverMode = mode;
		invalidate();
	}

	/**
	 * Runs on the Timer's thread and only posts a message. The state change and invalidate then
	 * happen on the thread whose Looper the handler took when the view was built.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

}
