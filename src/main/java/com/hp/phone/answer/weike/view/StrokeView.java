/*
 * Replays recorded pen strokes onto an offscreen bitmap the size of the played video, in step with
 * the recording's playback. The first play starts a WeikeParserThread, and each state change
 * passes it the start time and the state. mStrokeHandler is handed to that thread. Its messages
 * draw stroke points, switch backgrounds, clear the canvas, or note when the thread paused. All of
 * this runs on the main thread, and onDraw only copies the bitmap to the screen.
 */
package com.hp.phone.answer.weike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.weike.util.ActivityUtil;
import com.hp.phone.answer.weike.util.WeikeParserThread;
import com.hp.phone.answer.weike.xmlparser.MyLinePath;

import java.io.File;
import java.util.List;

/**
 * 画笔层：随录音播放，通过WeikeParserThread按时间重绘录制的笔迹
 */
public class StrokeView extends View {

	public interface onStrokViewCallback {
		/** 笔迹中的背景切换 */
		void onBackgroundState(int state);

		/** 画布已清空，图片层也要清空 */
		void onClearImageControlView();
	}

	private onStrokViewCallback mCallback;
	private List<Object> mWeikePageList;
	private WeikeParserThread mWeikeParserThread = null;
	/**
	 * Wall-clock millis at which playback counts as started. Each pause moves it later, so that
	 * time elapsed since then counts only playing time.
	 */
	private long startPlayTime = 0;
	/**
	 * Time of the last pause, set by the handler's case 6. It is 0 when playback is not paused.
	 */
	private long endPlayTime = 0;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public StrokeView(Context context, File weiTmpFile) {
		super(context);
		// 画布与播放画面同大，笔迹按录制时的坐标画上去
		mBitmap = Bitmap.createBitmap(ActivityUtil.getnVideoWidth(),
				ActivityUtil.getnVideoHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnStrokViewCallbackListener(onStrokViewCallback callback) {
		mCallback = callback;
	}

	public void setWeikePageList(List<Object> weikepageList) {
		mWeikePageList = weikepageList;
	}

	/**
	 * 播放器状态：2 播放（首次启动解析线程，暂停后恢复则把起始时间后移暂停的时长），6 暂停，0 停止
	 */
	public void updateMediaStateChanged(int state) {
		switch (state) {
		case Dictionary.WEIKE_PLAYING_STATE:
			if (mWeikeParserThread == null) {
				startPlayTime = System.currentTimeMillis();
				mWeikeParserThread = new WeikeParserThread(getContext(),
						mStrokeHandler, mWeikePageList, 1);
				mWeikeParserThread.start();
			} else if (endPlayTime != 0) {
				// Example: started at 10 000 ms, paused at 15 000 and resumed at 18 000. The start
				// becomes 13 000, so the thread again sees 5 000 ms played, the same as at the
				// pause.
				startPlayTime += System.currentTimeMillis() - endPlayTime;
				endPlayTime = 0;
			}
			// The start time is passed on every play, a resume included, so the thread gets the
			// shifted value.
			mWeikeParserThread.setThreadStartTime(startPlayTime);
			mWeikeParserThread.setCurrentMediaState(state);
			break;
		case Dictionary.WEIKE_PLAY_PAUSE_STATE:
			if (mWeikeParserThread != null) {
				mWeikeParserThread.setCurrentMediaState(state);
			}
			break;
		case Dictionary.WEIKE_IDLE_STATE:
			// Stopping drops the thread and blanks the canvas. The next play builds a new thread
			// from the beginning.
			stopParser();
			cleanCanvas();
			break;
		}
	}

	public void Destroy() {
		stopParser();
		// Drops any message the thread has already posted, so none is handled after the view is
		// torn down.
		mStrokeHandler.removeCallbacksAndMessages(null);
		mCallback = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			mCanvas = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	private void stopParser() {
		if (mWeikeParserThread != null) {
			mWeikeParserThread.setCurrentMediaState(Dictionary.WEIKE_IDLE_STATE);
			mWeikeParserThread.setThreadInterrupt(true);
			// The reference is cleared at once, so the next play creates a fresh thread and start
			// time.
			mWeikeParserThread = null;
		}
		startPlayTime = 0;
		endPlayTime = 0;
	}

	private void cleanCanvas() {
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.TRANSPARENT);
			invalidate();
		}
	}

	/**
	 * 画一个笔迹点：按下画点，移动和抬起从上一点连线；颜色和粗细取自笔迹
	 */
	private void drawLinePoint(MyLinePath path, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (mCanvas != null) {
			mPaint.setColor(path.sy);
			mPaint.setStrokeWidth(path.sz);
			// A down starts a new stroke with a dot. Every other action joins the previous point
			// of the stroke, kept in lastX and lastY, to this one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCanvas.drawPoint(x, y, mPaint);
			} else {
				mCanvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		// The event is recycled once it is drawn, so it must not be used after this call.
		event.recycle();
	}

	private Handler mStrokeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Dictionary.WEIKE_PAGE_PATH:
				List<Object> obj = (List<Object>) msg.obj;
				drawLinePoint((MyLinePath) obj.get(0), (MotionEvent) obj.get(1));
				break;
			case Dictionary.WEIKE_PAGE_BACKGROUND:
				if (mCallback != null) {
					mCallback.onBackgroundState(msg.arg1);
				}
				break;
			case Dictionary.WEIKE_PAGE_CLEAR:
				cleanCanvas();
				if (mCallback != null) {
					mCallback.onClearImageControlView();
				}
				break;
			case 6:
				// 线程进入暂停的时间，恢复播放时用来后移起始时间
				endPlayTime = (Long) msg.obj;
				break;
			case 100:
				// 线程已停止；状态已在stopParser中复位
				break;
			}
		}
	};
}
