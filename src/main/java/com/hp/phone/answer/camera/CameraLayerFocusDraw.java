/*
 * Draws a focus marker and edge bars straight onto a translucent surface kept above the window,
 * locking the canvas, drawing and posting each time. drawFocusRect draws corner arms and a centre
 * cross in the given colour. It can also schedule a one-shot task that, a second later, posts to
 * the handler, which wipes the surface through clearDraw. drawRightLayer wipes first, then paints
 * two bars on the right edge, sized from the width and height that surfaceChanged records.
 */
package com.hp.phone.answer.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hp.phone.wenba.R;

import java.util.Timer;
import java.util.TimerTask;

public class CameraLayerFocusDraw extends SurfaceView implements SurfaceHolder.Callback {

    	private final Timer timer = new Timer();
    	/**
    	 * Holds only the latest scheduled clear. Earlier ones are not cancelled, so each fires one
    	 * second after its own draw.
    	 */
    	private TimerTask task;
    	/**
    	 * 定时清除对焦框
    	 */
    	private Handler handler = new Handler() {
    	    @Override
    	    public void handleMessage(Message msg) {
    		clearDraw();
    		super.handleMessage(msg);
    	    }
    	};
    	private final int maskRightNewColor = getResources().getColor(R.color.xueba_view_right_new_mask); 
    	/**
    	 * Both stay 0 until surfaceChanged runs.
    	 */
    	private int width, height;
	protected SurfaceHolder sh;

	public CameraLayerFocusDraw(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    sh = getHolder();
	    sh.addCallback(this);
	    // A translucent format lets cleared pixels show the views beneath, and setZOrderOnTop puts
	    // the surface above the window itself.
	    sh.setFormat(PixelFormat.TRANSLUCENT);
	    this.setZOrderOnTop(true);
	}

	public void doDraw(){
	    
	}

	public void clearDraw() {
		// lockCanvas returns null while no surface exists, and then nothing is cleared.
		Canvas canvas = sh.lockCanvas();
		if (null != canvas) {
			canvas.drawColor(R.color.xueba_transparent);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Painting with CLEAR sets every pixel of the surface to fully transparent.
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

			sh.unlockCanvasAndPost(canvas);
		}
	}

	public void drawRightLayer() {
		sh = this.getHolder();
		sh.addCallback(this);
		this.clearDraw();
		Canvas canvas = sh.lockCanvas();
		if(null != canvas){
			Paint paint = new Paint();
			paint.setColor(maskRightNewColor);
			// Two 90-pixel-wide bars leave a 180-pixel gap centred vertically. For width 1080 and
			// height 1920 they cover x 990–1080, at y 0–870 and y 1050–1920.
			canvas.drawRect(width - 90, 0, width, (height / 2) - 90, paint);
			canvas.drawRect(width - 90, (height / 2) + 90, width, height, paint);
				sh.unlockCanvasAndPost(canvas);
		}
	    
	}
	public void drawFullLayer(int color) {
		
	}
	public void drawDyBorder() {
	}
	/**
	 * 绘制对焦框，timer_enable 为 true 时一秒后自动清除
	 */
	public void drawFocusRect(Rect rect, int color, boolean timer_enable) {
		sh = this.getHolder();
		sh.addCallback(this);
		Canvas canvas = sh.lockCanvas();
		if (null != canvas) {
			canvas.drawColor(R.color.xueba_transparent);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2f);
			int radius = 10;// 弧线半径
			// Each straight arm is 20 pixels long and begins 10 pixels from its corner. For rect
			// (100,100,300,300), the top-left horizontal arm runs from x 110 to 130 at y 100.
			int borderlen = 20;// 边框的长度
			canvas.drawLine(rect.left + radius, rect.top, rect.left + radius + borderlen, rect.top, paint); // 左上横线
			canvas.drawLine(rect.left, rect.top + radius, rect.left, rect.top + radius + borderlen, paint); // 左上竖线
			canvas.drawArc(new RectF(rect.left, rect.top, rect.left + borderlen, rect.top + borderlen), 180, 0, false, paint); // 左上弧线
			canvas.drawLine(rect.left, rect.bottom - radius - borderlen, rect.left, rect.bottom - radius, paint); // 左下竖线
			canvas.drawLine(rect.left + radius, rect.bottom, rect.left + radius + borderlen, rect.bottom, paint); // 左下横线
			canvas.drawArc(new RectF(rect.left, rect.bottom - borderlen, rect.left + borderlen, rect.bottom), 90, 0,
					false, paint); // 左下弧线
			canvas.drawLine(rect.right - radius - borderlen, rect.bottom, rect.right - radius, rect.bottom, paint); // 右下横线
			canvas.drawLine(rect.right, rect.bottom - radius, rect.right, rect.bottom - radius - borderlen, paint); // 右下竖线
			canvas.drawArc(new RectF(rect.right - borderlen, rect.bottom - borderlen, rect.right, rect.bottom), 0, 0,
					false, paint); // 右下弧线
			canvas.drawLine(rect.right, rect.top + radius, rect.right, rect.top + radius + borderlen, paint); // 右上竖线
			canvas.drawLine(rect.right - radius, rect.top, rect.right - radius - borderlen, rect.top, paint); // 右上横线
			canvas.drawArc(new RectF(rect.right - borderlen, rect.top, rect.right, rect.top + borderlen), 270, 0, false,
					paint); // 右上弧线
			// 画框中间的十字
			float xcenter = (rect.left + rect.right) / 2;
			// Both centres are halved as ints before widening to float, so (101+300)/2 gives 200,
			// not 200.5.
			float ycenter = (rect.top + rect.bottom) / 2;
			int length = 10;
			canvas.drawLine(xcenter - length, ycenter, xcenter + length, ycenter, paint);
			canvas.drawLine(xcenter, ycenter - length, xcenter, ycenter + length, paint);

			sh.unlockCanvasAndPost(canvas);

			
			if(timer_enable) {
			    // 一秒后清除对焦框
			    task =new TimerTask(){
				    @Override
				    public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				    }
				};
			    // One-shot run after 1000 ms on the shared timer.
			    timer.schedule(task, 1000);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Stores the surface size that drawRightLayer uses.
		width = w;
		height = h;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
