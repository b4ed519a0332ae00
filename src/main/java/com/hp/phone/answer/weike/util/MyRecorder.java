/*
 * Records audio to files under the directory of a path prefix and plays the result back. Recording
 * goes one of two ways: through a USB capture helper reached over a local socket, or with
 * Android's MediaRecorder into AMR segments. The constructor starts a thread that connects to the
 * helper and reads its messages. A disconnect message is posted to a Handler, which stops
 * recording. Pausing a local recording closes its segment, and stopping joins all segments into
 * one file. Each state change goes through setRecorderState, which notifies the listener and
 * starts the progress timer; callers end with onDestory.
 */
package com.hp.phone.answer.weike.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.ToastUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

public class MyRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Target of the current operation; startRecording, stopRecording and startPlayback each
	 * reassign it.
	 */
	private  String RecordFilePath;
	private  String suffix_amr = ".amr";
	private  String suffix_mp3 = ".mp3";
	private  String ASOUNDCARDS = "/proc/asound/cards";


	// 录音状态定义
	public  static final int ERR_USB_CONNECT = 1;
	/**
	 * The Handler acts only on ERR_USB_DISCONNECT; the other two codes are not sent anywhere in
	 * this class.
	 */
	public  static final int ERR_USB_DISCONNECT = -1;
	public  static final int ERR_USB_INIT_FAILED = 0;


	// usb 发送指令
	public  static final String SOCKET_DEST_NAME = "127.0.0.1";
	public  static final int SOCKET_DEST_PORT = 8888;

	/**
	 * Commands go out as raw bytes with no delimiter or length prefix; startRecording writes the
	 * file path and CMD_RECORD_START back to back.
	 */
	public  static final String CMD_RECORD_START = "pcm_star";
	public  static final String CMD_RECORD_PAUSE = "pcm_pause";
	public  static final String CMD_RECORD_CONTINUE = "pcm_continue";
	public  static final String CMD_RECORD_FINISH = "pcm_finish";
	public  static final String CMD_RECORD_IDLE = "pcm_stop";
	public  static final String CMD_RECORD_PLAY = "pcm_play";

	public static final String CMD_RECORD_DISCONNECT = "pcm_disconnect";
	public static final String CMD_RECORD_CONNECT = "pcm_connect";


	/**
	 * Stays -1 until the first state is set. StartTimer is armed only on a move out of
	 * Dictionary.WEIKE_IDLE_STATE.
	 */
	private  int currentState=-1;


	private Socket mMicUSBRecordSokect;
	private DataOutputStream mRecordSocketOutputStream;
	private DataInputStream mRecordSockectInputStream;
	/**
	 * Chooses the path pauseRecording and stopRecording take. startRecording sets it true when a
	 * USB card is found and false after MediaRecorder starts; the disconnect message clears it.
	 */
	private boolean isUSBRecordConnect;


	private Thread mMicUSBRecordThread;
	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;


	private String prefix;
	/**
	 * Wall-clock millis at which a recording or playback began from idle; getProgress measures
	 * from it.
	 */
	private long StartTimer;
	private Context mContext;
	private int SoundLength;
	private boolean isMediaPlayPaused;

	
	/**
	 * One AMR file per MediaRecorder run since the last stop. getRecordSoundFilesConnection joins
	 * these files and then clears the list.
	 */
	private ArrayList<File> soundRecordFiles;	
	/**
	 * Built with no Looper, so it runs on the looper of the thread that constructed this object.
	 * readUsbMsg posts here from the socket thread, so stopRecording runs on that looper.
	 */
	Handler MicUSBRecordThreadHandler = new Handler() {	

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case ERR_USB_DISCONNECT:
				isUSBRecordConnect=false;
				stopRecording();
				ToastUtil.showMessage(mContext, "录音设备未连接！");
				break;
				
			default:
				break;
			}
		
			super.handleMessage(msg);
		}
	};

	/**
	 * The thread starts at once, so the socket streams fill in later. Until then every command
	 * write is skipped because the streams are null.
	 */
	public MyRecorder(final Context context, String prefix) {
		mContext = context;	
		this.prefix = prefix;
		isUSBRecordConnect = false;
		isMediaPlayPaused=false;
		soundRecordFiles = new ArrayList<File>();
		mMicUSBRecordThread = new MicUSBRecordThread();
		mMicUSBRecordThread.start();
	}
	
	/**
	 * onError receives -1 or -2 from startPlayback; onStateChanged receives the Dictionary state
	 * constants.
	 */
	public interface RecordStateChangedListener {

		void onError(int error);

		void onStateChanged(int state);
	}

	RecordStateChangedListener mOnStateChangedListener = null;

	/**
	 * Connects once. If the connection fails the thread ends, the streams stay null and every USB
	 * command is skipped.
	 */
	class MicUSBRecordThread extends Thread {

		@Override
		public void run() {

			try {
				mMicUSBRecordSokect = new Socket(SOCKET_DEST_NAME,SOCKET_DEST_PORT);
				mMicUSBRecordSokect.setKeepAlive(true);
				if (mRecordSocketOutputStream==null) {
					mRecordSocketOutputStream = new DataOutputStream(mMicUSBRecordSokect.getOutputStream());
				}
				if (mRecordSockectInputStream==null) {
					mRecordSockectInputStream = new DataInputStream(mMicUSBRecordSokect.getInputStream());
				}

				while (!isInterrupted()) {

					if (!mMicUSBRecordSokect.isClosed() && mMicUSBRecordSokect.isConnected()) {

						print("socket connect !");
						readUsbMsg();						
					}

				}


			} catch (UnknownHostException e) {
				e.printStackTrace();
				System.err.println("端口错误！");
			} catch (IOException e) {
				System.err.println("IO错误！");
				e.printStackTrace();
			}

			super.run();
			print("=====USB Thread is over !");
		}

		/**
		 * Reads at most 1024 bytes per call and decodes them as GBK. Only a chunk that equals
		 * CMD_RECORD_DISCONNECT exactly counts; a chunk holding it together with other text is
		 * ignored.
		 */
		private void readUsbMsg() throws IOException {
			byte[] buffer = new byte[1024];
			if (mRecordSockectInputStream!=null) {
				int readCount = mRecordSockectInputStream.read(buffer);
				// -1: the helper closed its end, so this thread ends.
				if (readCount < 0) {
					interrupt();
				}
				if (readCount>0) {
					String readString = new String(buffer,0,readCount,"GBK");
					print("accet socket message:" + readString);
					if (readString != null && readString.length() > 0) {								
						Handler handler = MicUSBRecordThreadHandler;
						// onDestory drops the handler: a disconnect after it is not reported.
						if(readString.equals(CMD_RECORD_DISCONNECT) && handler != null){
							print("USB disconnect！");
							handler.sendEmptyMessage(ERR_USB_DISCONNECT);
						}						
					}
				}
			}
		}
	}

	/**
	 * Playback reaching its end releases the player and returns to the idle state.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		print("play meida record over!");
		stopPlayback();
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so an error also ends in
	 * stopPlayback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * The USB branch sets the state and the flag even when the write fails or the stream is null.
	 * The local branch sets the state only after MediaRecorder.start succeeds.
	 */
	public  void startRecording(){
		if (USBAudioDevicesExist()) {	
			try {
				RecordFilePath = prefix + suffix_mp3;				
				FileUtil.checkExist(RecordFilePath, true);	
				// Removes the other format's files from the directory so that getRecordFile picks
				// up this recording.
				FileUtil.deleteSpecifiedFiles(new File(prefix).getParent(), suffix_amr);
				if(mRecordSocketOutputStream!=null){
					mRecordSocketOutputStream.write(RecordFilePath.getBytes());
					mRecordSocketOutputStream.write(CMD_RECORD_START.getBytes());
				}				
			} catch (IOException e) {
				e.printStackTrace();			
			}	
			isUSBRecordConnect=true;
		}else {
			// Each segment gets a unique name; with prefix "/d/rec" and a time of 123, the file is
			// "/d/rec(123).amr".
			RecordFilePath = prefix + "(" +new Date().getTime()+")"+ suffix_amr;
			FileUtil.checkExist(RecordFilePath, true);
			FileUtil.deleteSpecifiedFiles(new File(prefix).getParent(), suffix_mp3);
			soundRecordFiles.add(new File(RecordFilePath));
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioEncodingBitRate(64 * 1024);
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setOutputFile(RecordFilePath);
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.reset();
				mRecorder.release();
				mRecorder=null;
				// Drops the segment just added, so the list holds only files that MediaRecorder
				// actually wrote to.
				soundRecordFiles.remove(soundRecordFiles.size() - 1).delete();
				return;
			}
			print("Ttttttttttttttttttttttttttt="+System.currentTimeMillis());
			try {
				mRecorder.start();
			} catch (RuntimeException e) {
				e.printStackTrace();
				// The call-mode check only chooses which message is printed; both cases clean up
				// the same way.
				boolean isInCall;
				AudioManager mAudioMngr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				if (mAudioMngr.getMode() == AudioManager.MODE_IN_CALL 
						|| mAudioMngr.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
					isInCall = true;
				} else {
					isInCall = false;
				}
				if (isInCall) {
					System.err.println("录音过程出现异常！");
				} else {
					System.err.println("存储设备异常！");
				}
				mRecorder.reset();
				mRecorder.release();
				mRecorder=null;
				soundRecordFiles.remove(soundRecordFiles.size() - 1).delete();
				return;
			}
			isUSBRecordConnect=false;
		}		
		setRecorderState(Dictionary.WEIKE_RECORDING_STATE);		
	}

	public void pauseRecording(){

		// The USB helper keeps one file and pauses it in place, so no new segment appears on this
		// path.
		if(isUSBRecordConnect){
			try {
				if(mRecordSocketOutputStream!=null){
					mRecordSocketOutputStream.write(CMD_RECORD_PAUSE.getBytes());
				}								
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			if (mRecorder == null) {
				return;
			}
			// MediaRecorder is released on pause, so resuming calls startRecording again and adds
			// another segment to soundRecordFiles. A pause before any sound was captured makes stop
			// throw: that segment holds nothing and is dropped.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				// Drops the empty segment.
				soundRecordFiles.remove(soundRecordFiles.size() - 1).delete();
			}
			mRecorder.release();
			mRecorder = null;
		}		
		setRecorderState(Dictionary.WEIKE_PAUSE_STATE);		
	}

	/**
	 * Any state, including paused, ends at idle. The local path writes prefix + ".amr", e.g.
	 * "/d/rec.amr", next to its segments.
	 */
	public  void stopRecording(){

		if(isUSBRecordConnect){
			try {
				if(mRecordSocketOutputStream!=null){
					mRecordSocketOutputStream.write(CMD_RECORD_IDLE.getBytes());
				}								
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else {
			// A recording stopped without a pause first ends its segment here, as a pause does.
			if (mRecorder != null) {
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
					soundRecordFiles.remove(soundRecordFiles.size() - 1).delete();
				}
				mRecorder.release();
				mRecorder = null;
			}
			// 合并去掉头文件
			RecordFilePath = prefix + suffix_amr;
			FileUtil.checkExist(RecordFilePath, true);			
			getRecordSoundFilesConnection(RecordFilePath);

		}			
		setRecorderState(Dictionary.WEIKE_IDLE_STATE);
	}

	/**
	 * Copies the first segment whole and each later one without its first 6 bytes, the length of
	 * the AMR file header "#!AMR\n", so the output has a single header. Each buffer is sized by
	 * available(), which for a local file is its full length.
	 */
	private void getRecordSoundFilesConnection(String finalPath) {
		if (soundRecordFiles!=null&&soundRecordFiles.size()>0) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(finalPath));				
				for (int i = 0; i < soundRecordFiles.size(); i++) {		
					FileInputStream fis = new FileInputStream(soundRecordFiles.get(i));
					byte[] buffer = new byte[fis.available()];					
					if (i==0) {						
						while (fis.read(buffer)!=-1) {
							fos.write(buffer, 0, buffer.length);							
						}
					}else {						
						while (fis.read(buffer) !=-1) {
							fos.write(buffer, 6, buffer.length-6);
						}
					}
					fos.flush();
					fis.close();
				}								
			} catch (Exception e) {		
				e.printStackTrace();				
			}
			if (fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
			// Segments are deleted whether or not the merge succeeded.
			for (File file : soundRecordFiles) {
				if (file.exists()) {
					print("delete ==="+file.getName());
				}
				file.delete();
			}
			soundRecordFiles.clear();
		}
	}

	/**
	 * On the first call, plays the file getRecordFile finds. Later calls resume a paused player. A
	 * player that is already running is left alone, but the state is still set to playing.
	 */
	public void startPlayback() {

		if (mPlayer == null) {
			if (getRecordFile()!=null) {
				mPlayer = new MediaPlayer();
				RecordFilePath = getRecordFile().getAbsolutePath();
				print("play sound path :"+getRecordFile());
				try {
					mPlayer.setDataSource(RecordFilePath);
					mPlayer.setOnCompletionListener(this);
					mPlayer.setOnErrorListener(this);
					mPlayer.prepare();
					mPlayer.start();					
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// -1 reports an illegal player state; -2 reports that the file could not be
					// read.
					setError(-1);
					mPlayer = null;
					return;
				} catch (IOException e) {
					setError(-2);
					e.printStackTrace();
					mPlayer = null;
					return;
				}
			}	
		}else {
			if (isMediaPlayPaused) {//pause状态下
				mPlayer.start();
				isMediaPlayPaused=false;
			}
		}

		if (mPlayer == null) {
			return;
		}

		// getDuration is in milliseconds, so 65400 ms becomes 65 seconds.
		SoundLength=mPlayer.getDuration()/1000;
		print("====media time long:"+SoundLength);
		print("录音开始播放时间:"+System.currentTimeMillis());
		setRecorderState(Dictionary.WEIKE_PLAYING_STATE); 

	}

	/**
	 * The pause state is reported even when the player was not playing.
	 */
	public void pausePlayback() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()&&!isMediaPlayPaused) {
				mPlayer.pause();
				isMediaPlayPaused=true;
			}
			setRecorderState(Dictionary.WEIKE_PLAY_PAUSE_STATE);
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			print("录音停止播放时间:"+System.currentTimeMillis());
			setRecorderState(Dictionary.WEIKE_IDLE_STATE);
		}
	}


	public int getMediaPlayCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}
	
	/**
	 * Returns whole seconds since StartTimer, e.g. 12,500 ms gives 12, and 0 in any other state. A
	 * resume after a pause does not reset StartTimer, so the count includes the paused time.
	 */
	public int getProgress(){
		int seconds = 0;
		if (currentState == Dictionary.WEIKE_RECORDING_STATE
				|| currentState == Dictionary.WEIKE_PLAYING_STATE) {	
			long currentMills = System.currentTimeMillis() - StartTimer;
			seconds = (int) (currentMills / 1000);			
		}
		return seconds;	
	}

	public int getCurrentState() {
		return currentState;
	}
	
	public int getSoundLength(){
		return SoundLength;
	}

	/**
	 * Repeating the current state does nothing, so the listener never sees the same state twice in
	 * a row.
	 */
	private  void setRecorderState(int state) {
		if (currentState != state) {
			// getProgress counts from the start of a recording or a playback.
			if (currentState == Dictionary.WEIKE_IDLE_STATE
					&& (state == Dictionary.WEIKE_RECORDING_STATE || state == Dictionary.WEIKE_PLAYING_STATE)) {
				StartTimer = System.currentTimeMillis();
			}
			currentState = state;
			if (mOnStateChangedListener != null) {
				mOnStateChangedListener.onStateChanged(state);
			}
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}

	/**
	 * Returns the first .mp3 or .amr file in the prefix's parent directory, in listFiles order.
	 * Returns null if the directory is absent or holds no such file.
	 */
	public  File getRecordFile() {

		File playDir = new File(prefix).getParentFile();
		if (playDir.exists()) {
			File[] files = playDir.listFiles();
			for (File file : files) {
				if (!file.isDirectory() && (file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".amr"))) {
					return file;
				}
			}
		}
		return null;
	}


	/**
	 * Sends the finish command, then releases the player and the recorder. Dropping the Handler
	 * keeps a late disconnect message from being posted.
	 */
	public void onDestory() {

		try {
			if (mRecordSocketOutputStream != null) {
				mRecordSocketOutputStream.write(CMD_RECORD_FINISH.getBytes());
			}								
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		if(MicUSBRecordThreadHandler!=null){
			MicUSBRecordThreadHandler.removeMessages(ERR_USB_DISCONNECT);
			MicUSBRecordThreadHandler = null;
		}
		if (mMicUSBRecordThread!=null) {
			mMicUSBRecordThread.interrupt();
			mMicUSBRecordThread=null;
		}
		// Closing the socket ends a read that the interrupt cannot.
		if (mMicUSBRecordSokect != null) {
			try {
				mMicUSBRecordSokect.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scans /proc/asound/cards line by line for "USB-Audio". An unreadable file counts as no
	 * device.
	 */
	public  boolean USBAudioDevicesExist() {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		StringBuffer usbAudioInfoBuffer = new StringBuffer();
		try {
			fileReader = new FileReader(ASOUNDCARDS);
			bufferedReader = new BufferedReader(fileReader);
			String result = null;
			do {
				result = bufferedReader.readLine();
				if (result != null) {
					usbAudioInfoBuffer.append(result);
					if (result.contains("USB-Audio")) {
						print("====find usb audio devices");
						return true;
					}
				} else {
					break;
				}
			} while (true);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fileReader != null)
					fileReader.close();
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setOnStateChangedListener(RecordStateChangedListener l) {
		mOnStateChangedListener = l;
	}


	public  void print(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

}
