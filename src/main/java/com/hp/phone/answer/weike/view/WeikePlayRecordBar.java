/*
 * Play and pause bar for a micro-lesson's recording. The button asks MyRecorder to play or pause
 * according to mState. Only the recorder's state callback updates mState, the button label, the
 * progress and the outside listener, so the bar shows what the recorder actually did. While
 * playing, mProgressRunnable refreshes the progress bar and the time text every 500 ms.
 */
package com.hp.phone.answer.weike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.weike.util.MyRecorder;
import com.hp.phone.wenba.R;

import java.io.File;
import java.util.Locale;

/**
 * 微课播放条：播放/暂停按钮、播放进度和时间，驱动MyRecorder播放微课录音
 */
public class WeikePlayRecordBar extends LinearLayout {

	public interface OnMediaStateChagedListener {
		/** 0 空闲，2 播放，6 播放暂停 */
		void onMediaStateChanged(int state);
	}

	private OnMediaStateChagedListener mListener;
	private MyRecorder mMyRecorder;
	/**
	 * Last state the recorder reported. It starts idle, so the first tap asks for playback.
	 */
	private int mState = Dictionary.WEIKE_IDLE_STATE;
	private Button mPlayButton;
	private ProgressBar mProgressBar;
	private TextView mTimeText;

	/**
	 * Reposts itself only while playing. A pause or stop therefore gets one final update and then
	 * the loop ends.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mState == Dictionary.WEIKE_PLAYING_STATE) {
				postDelayed(this, 500);
			}
		}
	};

	public WeikePlayRecordBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.weike_play_record_bar, this, true);
		mPlayButton = (Button) findViewById(R.id.weike_play_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.weike_play_progress);
		mTimeText = (TextView) findViewById(R.id.weike_play_time);
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMediaStateChangedCallBack(mState == Dictionary.WEIKE_PLAYING_STATE
						? Dictionary.WEIKE_PLAY_PAUSE_STATE : Dictionary.WEIKE_PLAYING_STATE);
			}
		});
	}

	public void setOnMediaStateChangeListener(OnMediaStateChagedListener listener) {
		mListener = listener;
	}

	/**
	 * 播放tmpDir中解压出的录音（目录中第一个.mp3或.amr）
	 */
	public void initMyRecord(File tmpDir) {
		// With a null folder no recorder is made, and onMediaStateChangedCallBack then does
		// nothing.
		if (tmpDir == null) {
			return;
		}
		mMyRecorder = new MyRecorder(getContext(), new File(tmpDir, "record").getPath());
		mMyRecorder.setOnStateChangedListener(new MyRecorder.RecordStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
				mState = state;
				mPlayButton.setText(state == Dictionary.WEIKE_PLAYING_STATE ? "暂停" : "播放");
				// Removing the pending run before running now keeps a single refresh loop alive
				// when states arrive back to back.
				removeCallbacks(mProgressRunnable);
				mProgressRunnable.run();
				if (mListener != null) {
					mListener.onMediaStateChanged(state);
				}
			}

			@Override
			public void onError(int error) {
				ToastUtil.showMessage(getContext(), "录音播放失败！");
			}
		});
	}

	/**
	 * 2 开始或继续播放，6 暂停
	 */
	public void onMediaStateChangedCallBack(int state) {
		if (mMyRecorder == null) {
			return;
		}
		if (state == Dictionary.WEIKE_PLAYING_STATE) {
			mMyRecorder.startPlayback();
		} else if (state == Dictionary.WEIKE_PLAY_PAUSE_STATE) {
			mMyRecorder.pausePlayback();
		}
	}

	public void onDestory() {
		removeCallbacks(mProgressRunnable);
		mListener = null;
		if (mMyRecorder != null) {
			mMyRecorder.onDestory();
			mMyRecorder = null;
		}
	}

	private void updateProgress() {
		if (mMyRecorder == null) {
			return;
		}
		int length = mMyRecorder.getSoundLength();
		// The position is turned from milliseconds into whole seconds, the unit formatTime and the
		// progress bar are given here.
		int position = mMyRecorder.getMediaPlayCurrentPosition() / 1000;
		mProgressBar.setMax(length);
		mProgressBar.setProgress(position);
		mTimeText.setText(formatTime(position) + "/" + formatTime(length));
	}

	private String formatTime(int seconds) {
		// Example: 125 seconds gives 02:05. Locale.US keeps ASCII digits whatever the device
		// language.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
