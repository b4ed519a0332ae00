/*
 * Hosts movable image views for the current page, records each drag or zoom as timed matrix paths
 * while recording, and replays saved paths during playback. Touches go through
 * onInterceptTouchEvent, which picks the touched view and appends action, time offset and a matrix
 * copy to the current path. updateMediaRecordState switches between idle, recording, pause and
 * play, and moves the time base so that paused spans are left out. On play a parser thread is
 * started with the page list set by setWeikePageList; it sends messages to mreDrawImageHandler,
 * which adds, stacks or moves the views. The bean list spans all pages, while both path lists hold
 * only the current page's entries and are cleared on page change.
 */
package com.hp.phone.answer.weike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.weike.bean.ImageControlBean;
import com.hp.phone.answer.weike.util.AsyncImageloader;
import com.hp.phone.answer.weike.util.FileUtil;
import com.hp.phone.answer.weike.util.WeikeParserThread;
import com.hp.phone.answer.weike.xmlparser.MyImagePath;
import com.hp.phone.answer.weike.xmlparser.WeikePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FreePuzzleFrameLayout extends FrameLayout {
	/**
	 * Used as both view tag and bean ID; it only increments and is never reused after a delete, so
	 * IDs stay distinct within this layout.
	 */
	private int freePuzzleFrameLayoutChildIndex = 0;// View index
	private Context mContext;

	/**
	 * Paths captured while recording; getMyImagePathList returns this same list.
	 */
	private List<MyImagePath> myImagePathsList = null;
	/**
	 * Placement paths made while not recording; their positions are kept current on touch-up and
	 * they are copied into the recording when it starts.
	 */
	private List<MyImagePath> TmpImagePathsList = null;
	private ArrayList<ImageControlBean> imagesControlBeanList = null;
	private AsyncImageloader mAsyncImageloader = null;
	/**
	 * Page stamped on every new bean and path.
	 */
	private int strokViewPageIndex = 0;// pageindex

	private long startRecordTime = 0;
	/**
	 * Base for recorded time offsets; zero means not recording, and offsets are then stored as
	 * zero.
	 */
	private long recordTime = 0;
	private long endRecordTime = 0;
	private long startPlayTime = 0;
	/**
	 * Total length of recording pauses, added to startRecordTime to form recordTime.
	 */
	private long pausetime = 0;
	private long playTime = 0;
	private long endPlayTime = 0;
	private MyImagePath myImagePath = null;

	private boolean isRecordState = false;
	/**
	 * Set once a saved recording is loaded; onInterceptTouchEvent then returns true, so the child
	 * views receive no touches and cannot be moved.
	 */
	private boolean isReDrawImagePath = false;
	private ImageControlView curTouchControlView = null;
	private WeikeParserThread mWeikeParserThread = null;

	public FreePuzzleFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FreePuzzleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		if (imagesControlBeanList == null) {
			imagesControlBeanList = new ArrayList<ImageControlBean>();
		}
		if (TmpImagePathsList == null) {
			TmpImagePathsList = new ArrayList<MyImagePath>();
		}
		if (myImagePathsList == null) {
			myImagePathsList = new ArrayList<MyImagePath>();
		}
		mAsyncImageloader = new AsyncImageloader();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isReDrawImagePath) {
			// orderIndex is reset to the child's z-position on every event, so recorded order and
			// later sorting follow the current stacking.
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				ImageControlView mControlView = (ImageControlView) getChildAt(i);
				mControlView.orderIndex = i;
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The loop has no break, so when several views are in drag or zoom mode and report
				// a touch, the last one in bean-list order wins.
				if (curTouchControlView == null) {
					for (ImageControlBean mBean : imagesControlBeanList) {
						ImageControlView curControlView = mBean
								.getImageControlView();
						// mode 1 = drag, mode 2 = zoom
						if ((curControlView.mode == 1 || curControlView.mode == 2)
								&& curControlView.isOnImageView()) {
							curTouchControlView = curControlView;
							// A new path is only started while recording, keyed by the view tag
							// and the current page.
							if (isRecordState) {
								int curImageControlViewTag = (Integer) curControlView.getTag();
								myImagePath = new MyImagePath(
										curImageControlViewTag,
										strokViewPageIndex);
								myImagePath.name = mBean.getImagename();
							}
							print("=========curTouchControlView========="
									+ mBean.getImagename());
						}
					}
				}

				// myImagePath is only set together with curTouchControlView, so the matrix read
				// here has a view behind it.
				if (myImagePath != null && isRecordState) {
					myImagePath.addAction(ev.getAction());
					myImagePath.addTs(recordTime == 0 ? 0
							: System.currentTimeMillis() - recordTime);
					myImagePath.addMatrixs(getCurrentMatrix(curTouchControlView.matrix));
				}
				break;
			// On lift the finished path is stored; when not recording, every placement path of the
			// touched page and ID instead gets the view's current order and matrix in its first
			// slot, so a later recording starts from the moved positions.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (myImagePath != null && isRecordState) {
					myImagePath.addAction(ev.getAction());
					myImagePath.addTs(recordTime == 0 ? 0
							: System.currentTimeMillis() - recordTime);
					myImagePath.addMatrixs(getCurrentMatrix(curTouchControlView.matrix));
					myImagePathsList.add(myImagePath);
				} else if (curTouchControlView != null) {
					for (MyImagePath myImagePath : TmpImagePathsList) {
						if (myImagePath.linestyle == 1) {
							for (ImageControlBean mBean : imagesControlBeanList) {
								if (mBean.getPageindex() == myImagePath.pageindex) {
									if (myImagePath.tag == mBean.getID()) {
										int order = mBean.getImageControlView().orderIndex;
										Matrix matrix = getCurrentMatrix(mBean
												.getImageControlView().matrix);
										myImagePath.order = order;
										myImagePath.getMatrixs().set(0, matrix);
									}
								}
							}
						}
					}
				}
				// Cleared so the next down event selects a view again.
				curTouchControlView = null;
				myImagePath = null;
				break;
			default:
				break;
			}
			// Returning the superclass result lets the children keep getting the events they use
			// to drag and zoom.
			return super.onInterceptTouchEvent(ev);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public int childViewCount() {
		return this.getChildCount();
	}

	/**
	 * Destroys every child, stops any playback thread, then nulls the loader and both path lists.
	 */
	public void Destory() {
		for (int i = 0; i < childViewCount(); i++) {
			ImageControlView mControlView = (ImageControlView) getChildAt(i);
			if (mControlView != null) {
				mControlView.Destory();
			}
		}
		onMediaImageControlViewIdle(Dictionary.WEIKE_IDLE_STATE);
		mAsyncImageloader = null;
		TmpImagePathsList = null;
		myImagePathsList = null;
	}

	/**
	 * Only changes the page used for new beans and paths; the views shown stay as they are.
	 */
	public void addFreePuzzlaFrameLayoutViewPage(int PageIndex) {
		strokViewPageIndex = PageIndex;
	}

	/**
	 * Old page views are removed but their beans kept; the new page's beans are re-added bottom to
	 * top, each with a placement path carrying one shared time offset and its current matrix.
	 */
	public void onFreePuzzleFrameLayoutPageChanged(int PageIndex) {
		if (imagesControlBeanList != null) {
			myImagePathsList.clear();
			TmpImagePathsList.clear();
			strokViewPageIndex = PageIndex;
			cleanLayoutViews(false);
			// Sorted by orderIndex ascending, so adding in list order rebuilds the previous
			// stacking.
			List<ImageControlBean> mCurControlBeanList = getCurPageImageControlBeans(PageIndex);
			long time = recordTime == 0 ? 0 : System.currentTimeMillis()
					- recordTime;
			for (ImageControlBean mBean : mCurControlBeanList) {
				ImageControlView mControlView = mBean.getImageControlView();
				byte[] bmpdata = mBean.getBitmapbyte();
				// The bitmap is decoded again from the stored bytes, because cleanLayoutViews has
				// already called Destory on the old views. Beans built from a saved recording hold
				// no bytes: their image file is read instead.
				mControlView.setImageBitmapWithMatrix(bmpdata == null ? mAsyncImageloader.loadBitmapByPath(mBean.getImagepath())
						: BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length),
						mControlView.matrix);
				this.addView(mControlView);
				this.requestLayout();
				MyImagePath myImagePath = new MyImagePath(mBean.getID(),
						strokViewPageIndex);
				myImagePath.name = mBean.getImagename();
				myImagePath.linestyle = 1;
				myImagePath.addTs(time);
				myImagePath.addMatrixs(getCurrentMatrix(mControlView.matrix));
				if (isRecordState) {
					myImagePathsList.add(myImagePath);
				} else {
					TmpImagePathsList.add(myImagePath);
				}
			}
		}
	}

	/**
	 * 添加要处理的图片
	 * 
	 * @param filepath
	 */
	public void addImageControlViewBitmap(String filepath) {
		// Limit of nine is counted over the children now shown, which are the current page's
		// views.
		if (getChildCount() < 9) {
			ImageControlView mControlView = new ImageControlView(mContext);
			mControlView.setTag(freePuzzleFrameLayoutChildIndex);
			long t1 = System.currentTimeMillis();
			// The file is decoded, deleted, and the decoded bitmap saved back at the same path;
			// its bytes are kept in the bean for redisplay on page change.
			final Bitmap bmp = mAsyncImageloader.getDecodeBitmap(filepath);
			print("解码图片耗时：" + (System.currentTimeMillis() - t1));
			File imgfile = new File(filepath);
			if (imgfile.exists()) {
				imgfile.delete();
			}
			mAsyncImageloader.saveDecodeBitmap(bmp, filepath);
			long t2 = System.currentTimeMillis();
			final byte[] bitmapbyte = mAsyncImageloader
					.getDecodeBitmapByte(bmp);
			mControlView.setImageBitmap(bmp);
			this.addView(mControlView);
			print("添加View耗时:" + (System.currentTimeMillis() - t2));
			ImageControlBean mBean = new ImageControlBean(
					freePuzzleFrameLayoutChildIndex, strokViewPageIndex,
					filepath, new File(filepath).getName(), bitmapbyte,
					mControlView);
			imagesControlBeanList.add(mBean);

			// linestyle 1 marks a placement entry, as opposed to a touch path; touch-up updates it
			// and setWeikePageList builds beans from it.
			MyImagePath myImagePath = new MyImagePath(
					freePuzzleFrameLayoutChildIndex, strokViewPageIndex);
			myImagePath.name = new File(filepath).getName();
			myImagePath.linestyle = 1;
			myImagePath.addTs(recordTime == 0 ? 0 : System.currentTimeMillis()
					- recordTime);
			myImagePath.addMatrixs(getCurrentMatrix(mControlView.matrix));

			if (isRecordState) {
				myImagePathsList.add(myImagePath);
			} else {
				TmpImagePathsList.add(myImagePath);
			}
			freePuzzleFrameLayoutChildIndex++;
		} else {
			ToastUtil.showMessage(mContext, "每页最多添加9张图片！");
		}
	}

	/**
	 * With false the current page's beans (and placement paths when not recording) are removed as
	 * well as the views; with true only the views go, as done when a replay ends.
	 */
	public void clean(boolean redraw) {
		if (!redraw) {
			deleteImageControlViewByPageIndex(strokViewPageIndex);
		}
		cleanLayoutViews(redraw);
	}

	private void cleanLayoutViews(boolean redraw) {
		// Each child is destroyed before removeAllViews.
		for (int i = 0; i < childViewCount(); i++) {
			ImageControlView mControlView = (ImageControlView) getChildAt(i);
			if (mControlView != null) {
				mControlView.Destory();
			}
		}

		this.removeAllViews();
		this.requestLayout();
	}

	private void deleteImageControlViewByPageIndex(int PageIndex) {
		if (imagesControlBeanList != null) {
			// Iterator.remove allows deleting while iterating without a
			// ConcurrentModificationException.
			for (Iterator<ImageControlBean> iterator = imagesControlBeanList
					.iterator(); iterator.hasNext();) {
				ImageControlBean mControlBean = iterator.next();
				if (mControlBean.getPageindex() == PageIndex) {
					mControlBean.getImageControlView().Destory();
					iterator.remove();
				}
			}
			// While recording the recorded paths are kept and so are the placement paths.
			if (!isRecordState) {
				TmpImagePathsList.clear();
			}
		}
	}

	private List<ImageControlBean> getCurPageImageControlBeans(int index) {
		List<ImageControlBean> mControlBeans = new ArrayList<ImageControlBean>();
		for (ImageControlBean mBean : imagesControlBeanList) {
			if (mBean.getPageindex() == index) {
				mControlBeans.add(mBean);
			}
		}
		// Ascending orderIndex: views with indices 2, 0, 1 come back as 0, 1, 2.
		Comparator<ImageControlBean> comparator = new Comparator<ImageControlBean>() {
			public int compare(ImageControlBean lhs, ImageControlBean rhs) {
				int lhsIndex = lhs.getImageControlView().orderIndex;
				int rhsIndex = rhs.getImageControlView().orderIndex;
				return lhsIndex < rhsIndex ? -1 : lhsIndex == rhsIndex ? 0
						: lhsIndex > rhsIndex ? 1 : 0;
			}
		};
		Collections.sort(mControlBeans, comparator);
		return mControlBeans;
	}

	public void updateMediaRecordState(int state) {
		switch (state) {
		case Dictionary.WEIKE_IDLE_STATE:
			print("图片停止绘制时间:" + System.currentTimeMillis());
			onMediaImageControlViewIdle(state);
			if (isReDrawImagePath) {
				clean(true);
			}
			break;
		case Dictionary.WEIKE_RECORDING_STATE:
			long time;
			// Example: start at 1000, pause at 5000, resume at 8000 gives pausetime 3000 and
			// recordTime 4000; an event at 9000 is stored as 5000, which is 4000 ms before the
			// pause plus 1000 after.
			if (startRecordTime == 0) {
				startRecordTime = System.currentTimeMillis();
				recordTime = startRecordTime;
			} else {
				pausetime += (System.currentTimeMillis() - endRecordTime);
				recordTime = pausetime + startRecordTime;
			}
			isRecordState = true;
			print("图片开始录制时间:" + startRecordTime);
			time = System.currentTimeMillis() - recordTime;
			print("record time :" + time);
			// Placement paths are cloned with their timestamps replaced by the present offset, so
			// images placed before recording appear at this point of the recording.
			if (TmpImagePathsList.size() > 0) {
				for (MyImagePath myImagePath : TmpImagePathsList) {
					MyImagePath newImagePath = null;
					try {
						newImagePath = myImagePath.clone();
						newImagePath.ts = null;
						newImagePath.addTs(time);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					myImagePathsList.add(newImagePath);
				}
			}
			break;
		case Dictionary.WEIKE_PAUSE_STATE:
			endRecordTime = System.currentTimeMillis();
			// Zeroed so offsets made while paused are stored as zero.
			recordTime = 0;
			isRecordState = false;
			print("图片暂停录制时间:" + endRecordTime);
			break;
		case Dictionary.WEIKE_PLAYING_STATE:
			// First play starts the parser thread with the handler, the page list, mode 2 and the
			// bean list; a resume shifts the start by the pause length, e.g. start 1000, paused at
			// 4000, resumed at 6000 gives 3000, keeping 3000 ms of elapsed play.
			if (startPlayTime == 0) {
				startPlayTime = System.currentTimeMillis();
				playTime = startPlayTime;
				mWeikeParserThread = new WeikeParserThread(mContext,
						mreDrawImageHandler, mWeikePagesList, 2);
				mWeikeParserThread.setImagesControlBeanList(imagesControlBeanList);
				mWeikeParserThread.start();
			} else {
				long pauseLength = System.currentTimeMillis() - endPlayTime;
				startPlayTime = startPlayTime + pauseLength;
				playTime = startPlayTime;
			}
			print("图片开始绘制时间:" + playTime);
			mWeikeParserThread.setThreadStartTime(playTime);
			mWeikeParserThread.setCurrentMediaState(state);
			break;
		case Dictionary.WEIKE_PLAY_PAUSE_STATE:
			if (mWeikeParserThread != null) {
				mWeikeParserThread.setCurrentMediaState(state);
			}
			break;
		}
	}

	/**
	 * A copy, so the stored matrix stays fixed while the view's own matrix keeps changing.
	 */
	private Matrix getCurrentMatrix(Matrix src) {
		return new Matrix(src);
	}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds this
	 * view; view changes asked for by the parser thread happen there.
	 */
	Handler mreDrawImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			long t1 = System.currentTimeMillis();
			Matrix matrix = null;
			ImageControlBean curControlBean = null;
			ImageControlView curControlView = null;
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// The matrix and bean are only read when the bundle has matrixstr, and then
				// msg.obj must be the bean.
				if (bundle.getStringArray("matrixstr") != null) {
					matrix = FileUtil.getMatrixFromString(bundle
							.getStringArray("matrixstr"));
					curControlBean = (ImageControlBean) msg.obj;
					curControlView = curControlBean.getImageControlView();
				}
			}
			switch (msg.what) {
			// msg.obj holds the play pause time as a Long, which the next play uses to shift the
			// start.
			case 6:
				endPlayTime = (Long) msg.obj;
				print("图片暂停绘制时间:" + endPlayTime);
				break;
			// arg1 is the recorded order; with children of orderIndex 0 and 3, order 2 inserts the
			// view at index 1.
			case 7:
				print("播放时======加载图片的时间:" + System.currentTimeMillis());
				if (curControlView != null) {
					int order = msg.arg1;
					print(">>>>>>>>>>>>>>>>>>>>>>>add imagControlView<<<<<<<<<<<<<<<"+order);
					int controlviewcount = getChildCount();
					Bitmap imageBitmap = mAsyncImageloader.loadBitmapByPath(curControlBean.getImagepath());
					print(">>>>>>>>>>>>>>>>>>>>>>>decode bitmap<<<<<<<<<<<<<<<"+curControlBean.getImagename());
					if (controlviewcount > 0) {
						// It goes below the first image recorded above it, else on top.
						removeView(curControlView);
						int index = getChildCount();
						for (int i = 0; i < getChildCount(); i++) {
							ImageControlView controlView = (ImageControlView) getChildAt(i);
							if (order < controlView.orderIndex) {
								index = i;
								break;
							}
						}
						addView(curControlView, index);
					} else {
						addView(curControlView);
					}
					curControlView.setImageBitmapWithMatrix(imageBitmap, matrix);
				}
				print("播放时======加载图片完成的时间:" + System.currentTimeMillis());
				break;
			// A move: the view is raised to the top and given the replayed matrix.
			case 8:
				if (curControlView != null) {
					curControlView.bringToFront();
					curControlView.setImageMatrix(matrix);
				}
				break;
			}
			print(">>>>>>>>>>>>>>>>>>>>>>>refresh view over !!!<<<<<<<<<<<<<<<"+(System.currentTimeMillis()-t1));
		}
	};

	public List<MyImagePath> getMyImagePathList() {
		return myImagePathsList;
	}

	private void print(String msg) {
		Log.i(this.getClass().getSimpleName(), msg);
	}
	
	private List<Object> mWeikePagesList ; 
	
	/**
	 * For a saved recording folder, a bean without bytes is made for each placement path, pointing
	 * at the image file of that name inside the folder; page change then reads the file.
	 */
	public void setWeikePageList(List<Object> weikepageList, File weiTmpFile) {
		mWeikePagesList = weikepageList;
		if (weiTmpFile.exists()) {
			isReDrawImagePath = true;
			for(Object weikepage:weikepageList){
				WeikePage mWeikePage = (WeikePage) weikepage;
				int pageindex = mWeikePage.getPageno();
				List<MyImagePath> myImagePaths = mWeikePage.getImagePaths();
				// A page with no image paths is skipped; later pages still get their beans.
				if (myImagePaths == null)
					continue;
				for (MyImagePath imagePath : myImagePaths) {
					if (imagePath.linestyle == 1) {
						File imageFile = new File(
								weiTmpFile.getAbsoluteFile() + File.separator
										+ imagePath.name);
						ImageControlView mControlView = new ImageControlView(
								mContext);
						ImageControlBean mBean = new ImageControlBean(pageindex,
								imageFile.getAbsolutePath(), imagePath.name,
								null, mControlView);
						imagesControlBeanList.add(mBean);
					}
				}
			}
		}
	}
	
	/**
	 * The return sits inside the loop, so only the first page's cover is loaded; null when the
	 * folder is missing or the list is empty.
	 */
	public Bitmap setWeikePageCovert(List<Object> weikepageList, File weiTmpFile) {
		mWeikePagesList = weikepageList;
		if (weiTmpFile.exists()) {
			isReDrawImagePath = true;
			for(Object weikepage:weikepageList){
				WeikePage mWeikePage = (WeikePage) weikepage;
				String path = weiTmpFile.getAbsoluteFile() + File.separator
						+ mWeikePage.getCover();
				return mAsyncImageloader.loadBitmapByPath(path);
			}
		}
		return null;
	}
	
	/**
	 * Without a break the last bean with that name is returned; null when none matches.
	 */
	protected ImageControlBean getCurControlImageBean(String name){
		ImageControlBean mControlBean = null;
		if(imagesControlBeanList != null){
			for(ImageControlBean controlBean:imagesControlBeanList){
				if(controlBean.getImagename().equals(name)){
					mControlBean = controlBean;
				}
			}
		}
		return mControlBean; 
	}
	
	/**
	 * Play times are zeroed so the next play starts a fresh thread; the current thread is told the
	 * state and asked to stop.
	 */
	private void onMediaImageControlViewIdle(int state) {  
		startPlayTime = 0;
		playTime = 0;
		endPlayTime = 0;
		if (mWeikeParserThread != null) {
			mWeikeParserThread.setCurrentMediaState(state);
			mWeikeParserThread.setThreadInterrupt(true);
		}
		mWeikeParserThread = null;
	}
}
