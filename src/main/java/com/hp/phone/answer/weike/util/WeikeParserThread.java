/*
 * Runs a polling loop for media playback. While the media state set from outside is "playing", it
 * turns the wall-clock time elapsed since a given start time into an offset. It then posts a
 * Handler message for every recorded event whose timestamp falls between the previous poll's
 * offset and the current one. The parser flag picks the data: flag 1 replays stroke line paths as
 * MotionEvents plus background changes and clears, and flag 2 replays image paths against the
 * ImageControlBeans passed to setImagesControlBeanList. Other threads set the start time and state
 * through setters while run reads them, so those fields and the handler are volatile. Passing -1
 * for both window bounds makes the compare methods replay a path in full, ignoring its timestamps.
 */
package com.hp.phone.answer.weike.util;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.hp.phone.answer.util.Dictionary;
import com.hp.phone.answer.weike.bean.ImageControlBean;
import com.hp.phone.answer.weike.view.ImageControlView;
import com.hp.phone.answer.weike.xmlparser.MyImagePath;
import com.hp.phone.answer.weike.xmlparser.MyLinePath;
import com.hp.phone.answer.weike.xmlparser.WeikePage;

import java.util.ArrayList;
import java.util.List;

/**
 *  解析微课路径线程
 * 通过MediaPlayer 播放时间，进行相关操作。
 */
public class WeikeParserThread extends Thread {
	
	/**
	 * Receives every message the loop produces; setThreadInterrupt sets it to null.
	 */
	private volatile Handler mHandler;
	/**
	 * Both parsers cast every element to WeikePage, and the stroke parser also uses getPageno
	 * values as indexes into this list.
	 */
	private List<Object> mWeikepageList; // 画笔微课数据
	private Context mContext;
	/**
	 * Searched by image name for each image path; until setImagesControlBeanList is called it
	 * stays null and every lookup returns null.
	 */
	private ArrayList<ImageControlBean> imagesControlBeanList = null;
	private volatile boolean isThreadInterrupt = false; //线程是否结束
	
	/**
	 * Read on every playing poll: 1 runs parserStrokeViewLinePath, 2 runs
	 * parserFreePuzzleImagePath, and any other value sends nothing.
	 */
	private int PARSER_FLAG; // 1 为画笔，2 为自由拼图

	/**
	 * Written by another thread through setThreadStartTime and read on each playing poll, hence
	 * volatile.
	 */
	private volatile long startTime = 0; // 记录当前媒体播放开始时间，通过暂停状态点调整。
	/**
	 * Zero means not paused. The first paused poll sets it and the next playing poll resets it, so
	 * the pause message goes out once per pause.
	 */
	private long pauseTime = 0; // 当进入暂停状态时，记录当前系统时间。
	/**
	 * Lower bound of the next window. It keeps its last playing value through a pause, so if
	 * startTime is not moved forward, the first window after resuming spans the whole pause.
	 */
	private long preTimeOffset = 0; // 前一时间点偏移位置

	/**
	 * The value -1 matches no case in run, so until a state is set the loop repeats without
	 * sleeping or sending anything.
	 */
	private volatile int currentMediaState = -1; // 记录当前播放器状态
	/**
	 * Set while a referenced page is replayed in full, so in the span case that page is replayed
	 * only once until the end of the span resets the flag.
	 */
	private boolean isDraw = false;
	/**
	 * Flag 1 names the thread "strokeview" and any other value names it "imagecontrolview"; print
	 * uses the name as its log tag.
	 */
	public WeikeParserThread(Context context, Handler handler,
			 List<Object> pageList,int parserflag) {
		this.mContext = context;
		this.mHandler = handler;
		this.mWeikepageList = pageList;
		this.PARSER_FLAG = parserflag;
		if (parserflag==1) {
			this.setName("strokeview");
		}else {
			this.setName("imagecontrolview");
		}
	}

	/*
	 * 每10ms取一次时间偏移，开启一线程计算时间。
	 */
	@Override
	public void run() {
		super.run();
		try {
			// Ends when the idle state is seen, when setThreadInterrupt is called, or when an
			// exception leaves the loop through the catch below.
			while (!isThreadInterrupt) {
				
				switch (currentMediaState) {
				
				case Dictionary.WEIKE_PLAY_PAUSE_STATE: // 暂停
					// Only the first poll of a pause reports; it sends message code 6 with the
					// recorded system time as obj.
					if (pauseTime==0) {
						pauseTime = System.currentTimeMillis();
						Message msg = Message.obtain();
						msg.what = 6;
						msg.obj = pauseTime;
						mHandler.sendMessage(msg);
					}
					sleep(10);
					break;
				case Dictionary.WEIKE_PLAYING_STATE: // 播放
					// 当前播放时间节点映射
					long currentTimeOffset = System.currentTimeMillis() - startTime;
					// Example: startTime 1000 and a current time of 1350 give offset 350. With
					// preTimeOffset 340 the window is 340 to 350, so a point stamped 345 is sent
					// on this poll and not on the next one, whose window starts at 350.
					if (PARSER_FLAG==1) {
						parserStrokeViewLinePath(currentTimeOffset, preTimeOffset);
					}else if(PARSER_FLAG==2){
						parserFreePuzzleImagePath(currentTimeOffset,preTimeOffset);
					}
					// Both bounds are inclusive, so an event stamped exactly at this offset also
					// lies in the next window.
					preTimeOffset = currentTimeOffset;
					pauseTime = 0; // 清零
					sleep(10);
					break;
				case Dictionary.WEIKE_IDLE_STATE: // 停止
					print("====thread stop :" +System.currentTimeMillis());
					// Resetting the state to -1 and setting the flag ends the loop after this
					// pass; message code 100 then goes to the handler.
					currentMediaState = -1;
					isThreadInterrupt = true;
					mHandler.sendEmptyMessage(100);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
		
    	print("Thread: "+this.getName()+" is over !");
	}
	/**
	 * 自由拼图路径解析
	 * @param currentTimeOffset
	 * @param preTimeOffset
	 */
	private void parserFreePuzzleImagePath(long currentTimeOffset, long preTimeOffset){
		// Paging-marker pages and pages without image paths are skipped. A page's span runs from
		// the first timestamp of its first path to the last timestamp of its last path.
		for (Object weikeObject : mWeikepageList) {
			WeikePage mWeikePage = (WeikePage) weikeObject;
			List<MyImagePath> myImagePaths = mWeikePage.getImagePaths();
			if (!mWeikePage.isPagingSymbol()  && myImagePaths!=null && myImagePaths.size()>0) {
				MyImagePath firstpath =  myImagePaths.get(0);
				MyImagePath endpath = myImagePaths.get(myImagePaths.size()-1);
				long starttime = firstpath.getTs().get(0);
				long endtime = endpath.getTs().get(endpath.getTs().size()-1);	
				// A span that is a single instant is replayed in full, with -1 bounds, on the poll
				// whose window contains that instant.
				if (starttime == endtime) {
					if (starttime>=preTimeOffset && starttime<=currentTimeOffset) {
						for (MyImagePath imagePath : myImagePaths) {
							doWithWeikePageImagePathCompare(imagePath,-1,-1);
						}
					}
				}else if (starttime <endtime) {
					// While the offset is inside the span, every path is compared with the window.
					// Once the span has ended inside the window, only the last path is compared,
					// so its final events are still sent. Example: a span of 100 to 500 with a
					// window of 495 to 505 takes the second branch.
					if (starttime<=currentTimeOffset && endtime>=currentTimeOffset) {
						for (MyImagePath imagePath : myImagePaths) {
							doWithWeikePageImagePathCompare(imagePath,preTimeOffset,currentTimeOffset);
						}
					}else if (preTimeOffset<=endtime && endtime<=currentTimeOffset) {
						doWithWeikePageImagePathCompare(endpath,preTimeOffset,currentTimeOffset);
					}
				}
			}
		}
	}
	/**
	 * 画笔路径解析
	 * @param currentTimeOffset
	 * @param preTimeOffset
	 */
	private void parserStrokeViewLinePath(long currentTimeOffset,long preTimeOffset){
		// Pages are processed in list order, so a paging marker's clear is queued before drawings
		// from later pages in the same poll.
		for (Object weikeObject : mWeikepageList) {                                              
			WeikePage mWeikePage = (WeikePage) weikeObject;
			List<MyLinePath> linepathlist = mWeikePage.getPaths();
			// A page without a path list stops the scan of all later pages for this poll, because
			// this is break and not continue.
			if (linepathlist==null || linepathlist.size()<0) {
				break;
			}
			if (mWeikePage.isPagingSymbol()) {             // 分页标记：到达时间点时清空画笔
				// The marker's clear time is the first timestamp of its first path.
				long cleanScreenTime = linepathlist.get(0).getTs().get(0);                      
				if(cleanScreenTime>=preTimeOffset && cleanScreenTime<=currentTimeOffset){  
					mHandler.sendEmptyMessage(Dictionary.WEIKE_PAGE_CLEAR);                                   
				}        
			} else {
				if (linepathlist!=null && linepathlist.size()>0) {
					MyLinePath beginpath = linepathlist.get(0);
					MyLinePath endpath = linepathlist.get(linepathlist.size()-1);
					long begintime = beginpath.getTs().get(0);
					long endtime = endpath.getTs().get(endpath.getTs().size()-1);	
					if (begintime == endtime) {
						if (begintime>=preTimeOffset && begintime<=currentTimeOffset) {
							// Runs only when pageChangedCount differs from getPageno; the
							// referenced page's paths are then all replayed without timestamp
							// checks.
							if (mWeikePage.pageChangedCount != mWeikePage.getPageno() && !isDraw) {
								isDraw = true;
								//根据截屏页号，找到对应的页面
								WeikePage mWeikePage2 = (WeikePage) mWeikepageList.get(mWeikePage.getPageno());
								List<MyLinePath> linepathlist2 = mWeikePage2.getPaths();
								for (MyLinePath path : linepathlist2) {
				        			doWithWeikePageLinePathCompare(path,-1,-1,950,540);
				        		}
								
								// 延迟200ms后发送清空画笔消息
								mHandler.sendEmptyMessageDelayed(Dictionary.WEIKE_PAGE_CLEAR,200);
								isDraw = false;
							}
						}
					}else if (begintime <endtime) {
						if (begintime<=currentTimeOffset && endtime>=currentTimeOffset) {							
							// isDraw stays true after this replay, so later polls within the same
							// span skip it and only compare the current page's paths with the
							// window.
							if (mWeikePage.pageChangedCount != mWeikePage.getPageno() && !isDraw) {
								isDraw = true;
								//根据截屏页号，找到对应的页面
								WeikePage mWeikePage2 = (WeikePage) mWeikepageList.get(mWeikePage.getPageno());
								List<MyLinePath> linepathlist2 = mWeikePage2.getPaths();
								for (MyLinePath path : linepathlist2) {
				        			doWithWeikePageLinePathCompare(path,-1,-1,950,540);
				        		}
							}
							// The current page's strokes are queued after the referenced page's
							// replay, so the handler receives them in that order.
							for (MyLinePath path : linepathlist) {
			        			doWithWeikePageLinePathCompare(path,preTimeOffset,currentTimeOffset,950,540);
			        		}
						}else if (preTimeOffset<=endtime && endtime<=currentTimeOffset) {
							// 结束置位
							isDraw = false;
			        		// Only the last path is compared here; isDraw was cleared just above,
			        		// so the next span can replay its referenced page again.
			        		doWithWeikePageLinePathCompare(endpath, preTimeOffset,currentTimeOffset,950,540);
			        		mHandler.sendEmptyMessageDelayed(Dictionary.WEIKE_PAGE_CLEAR, 200);
						}
					}
				}
        	}
		}
	}

	/**
	 * 断开线程（所有页面的路径全部解析完）
	 * 
	 * @param isInterrupt
	 */
	public void setThreadInterrupt(boolean isInterrupt) {
		// The handler is cleared and the loop ends at its next check, also while paused or
		// before playback starts, when run sends nothing. A send in between throws
		// NullPointerException, which the catch in run absorbs.
		if (isInterrupt) {
			this.mHandler = null;
			this.isThreadInterrupt = true;
		}
	}

	/**
	 * 设置当前线程启动时间
	 */
	public void setThreadStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * 设置当前媒体状态，播放，停止，暂停
	 * @param currentMediaState
	 */
	public void setCurrentMediaState(int currentMediaState) {
		this.currentMediaState = currentMediaState;
	}
	/**
	 * 图片控制view集合
	 * @param imagesControlBeanList
	 */
	public void setImagesControlBeanList(ArrayList<ImageControlBean> imagesControlBeanList) {
		this.imagesControlBeanList = imagesControlBeanList;
	}


	/**
	 * 获取当前处理的图片控制view
	 * @return
	 */
	private ImageControlBean getCurControlImageBean(String imagename) {
		// Scans the whole list without stopping, so with duplicate names the last match is
		// returned.
		ImageControlBean mControlBean=null;
		if (imagesControlBeanList != null) {
			for (ImageControlBean controlBean : imagesControlBeanList) {
				if (controlBean.getImagename().equals(imagename)) {
					mControlBean = controlBean;
				}
			}
		}
		return mControlBean;
	}

	/*
	 * 获取线程暂停时间,方便定位媒体时间
	 */
	public long getThreadPauseTime() {
		return pauseTime;
	}
	
	private void print(String msg) {
		Log.e(getName(), msg);
	}

	/**
	 * 执行图片解析路径，通过回调函数，告知UI数据变换
	 * @param imagePath
	 * @param preTime
	 * @param currentTime
	 */
	private void doWithWeikePageImagePathCompare(MyImagePath imagePath,long preTime,long currentTime){
		// With a negative currentTime every recorded step is sent; otherwise only steps stamped
		// inside the preTime to currentTime window are sent.
		ImageControlBean curControlBean = getCurControlImageBean(imagePath.name);
		ImageControlView curControlView = curControlBean.getImageControlView();
		// Style 0 sends one matrix per recorded action as message code 8. Style 1 sends the first
		// matrix as message code 7 with the path's order in arg1. Other styles send nothing.
		switch (imagePath.linestyle) {
		case 0:
			if (currentTime<0) {
				List<Integer> acs = imagePath.getAction();
				List<Matrix> mts = imagePath.getMatrixs();
				for (int i = 0; i < acs.size(); i++) {
					// The action, timestamp and matrix lists are read by the same index, so the
					// matrix and timestamp lists need at least as many entries as actions. The
					// matrix text, split by the pattern, goes under key matrixstr, with the bean
					// as obj.
					String[] matrixstrs=mts.get(i).toString().split("([^[0-9]+E\\-\\.])+");
					Bundle mBundle = new Bundle();
					mBundle.putStringArray("matrixstr", matrixstrs);
					Message msg=new Message();
					msg.what=8;
					msg.setData(mBundle); 
					msg.obj=curControlBean;
					mHandler.sendMessage(msg);		
				}
			}else {
				List<Integer> acs = imagePath.getAction();
				List<Long> tss =  imagePath.getTs();
				List<Matrix> mts = imagePath.getMatrixs();
				for (int i = 0; i < acs.size(); i++) {
					long imagepathtime = tss.get(i);
					if (imagepathtime>=preTime && imagepathtime<=currentTime) {
						// An action of 1 only adds a log line; its matrix is still sent like any
						// other.
						if (acs.get(i)==1/* UP操作 */) {
							print("ok up");
						}
						String[] matrixstrs=mts.get(i).toString().split("([^[0-9]+E\\-\\.])+");
						Bundle mBundle = new Bundle();
						mBundle.putStringArray("matrixstr", matrixstrs);
						Message msg=new Message();
						msg.what=8;
						msg.setData(mBundle); 
						msg.obj=curControlBean;
						mHandler.sendMessage(msg);		
					}
				}
			}
			
			break;
		case 1:
			if (currentTime<0) {
				Matrix matrix = imagePath.getMatrixs().get(0);
				String[] matrixstrs = matrix.toString().split("([^[0-9]+E\\-\\.])+");
				// orderIndex is written on the view from this worker thread before the message is
				// queued.
				curControlView.orderIndex= imagePath.order;
				Bundle mBundle = new Bundle();
				mBundle.putStringArray("matrixstr", matrixstrs);
				Message msg=new Message();
				msg.what=7;
				msg.arg1=imagePath.order;
				msg.setData(mBundle); 
				msg.obj=curControlBean;
				mHandler.sendMessage(msg);					
			}else {
				// An add-image path is placed by its first timestamp only.
				long addImageTime = imagePath.getTs().get(0);
				if (addImageTime>=preTime && addImageTime<=currentTime) {
					Matrix matrix = imagePath.getMatrixs().get(0);
					String[] matrixstrs = matrix.toString().split("([^[0-9]+E\\-\\.])+");
					curControlView.orderIndex= imagePath.order;

					Bundle mBundle = new Bundle();
					mBundle.putStringArray("matrixstr", matrixstrs);
					Message msg=new Message();
					msg.what=7;
					msg.arg1=imagePath.order;
					msg.setData(mBundle); 
					msg.obj=curControlBean;
					mHandler.sendMessage(msg);		
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	private void doWithWeikePageLinePathCompare(MyLinePath path,long preTime,long currentTime,int nWidth,int nHeight){
		// lineState 0 replays recorded touch points, 1 switches the background and 2 clears the
		// canvas; other values send nothing.
		switch (path.lineState) {                                                        
		case /* 重绘画笔 */ 0:   
			
			List< Integer > aList = path.getAction();                                    		
			List< Float > xList = path.getXs();                                          		
			List< Float > yList = path.getYs();                                          		
			List< Float > lList = path.getYl();                                          		
			List< Long > tList = path.getTs();                                           		
			// The action, x, y, yl and timestamp lists are read by the same index j, so each must
			// be at least as long as the action list.
			for (int j = 0; j < aList.size(); j++) {                                     		
				// 首次加载                                                            		
				if (currentTime<0) {                                                         		
					// The yl value goes into MotionEvent.obtain's pressure argument and path.ms
					// into metaState, with down and event times of 0. Each event is sent with its
					// path in a two-element list under WEIKE_PAGE_PATH.
					MotionEvent ReDrawMotionEvent                                        		
					= MotionEvent.obtain(0,                                           		
							0,                                                       		
							aList.get(j),                                             		
							xList.get(j),                                             		
							yList.get(j),                                             		
							lList.get(j),                                             		
							0,                                                       		
							path.ms,                                          	 		
							0,                                                       		
							0,                                                       		
							0,                                                       		
							0);                                                      		

					List< Object > obj = new ArrayList< Object >();                    		
					
					obj.add(path);                                                   		
					obj.add(ReDrawMotionEvent);                                       	
					Message msg = new Message();                                       	
					msg.obj = obj;                                                     	
					msg.what = Dictionary.WEIKE_PAGE_PATH;                                                      	
					mHandler.sendMessage(msg);                                         	
				} else {                                                                
					// Outside replay mode, a point is sent only when its timestamp lies in the
					// window.
					long rTime = tList.get(j);                                   		
					// 在有效时间段内                                               	
					if (rTime >= preTime && rTime <= currentTime) {                      		
						MotionEvent ReDrawMotionEvent                                    		
						= MotionEvent.obtain(0,                                       		
								0,                                                   		
								aList.get(j),                                        		
								xList.get(j),                                        		
								yList.get(j),                                        		
								lList.get(j),                                        		
								0,                                                   		
								path.ms,                                      	 		
								0,                                                   		
								0,                                                   		
								0,                                                   		
								0);                                                  		
						List< Object > obj = new ArrayList< Object >();                		
						obj.add(path);                                               		
						obj.add(ReDrawMotionEvent);                                   	
						Message msg = new Message();                                   	
						msg.obj = obj;                                                 	
						msg.what = Dictionary.WEIKE_PAGE_PATH;                                                  	
						mHandler.sendMessage(msg);                                     	
					}                                                                   	
				}                                                                       
			}
			
			break;
		case /* 转换背景 */ 1:
			if (currentTime<0) {
				// The new background state travels in arg1. Outside replay mode it fires at the
				// path's first timestamp.
				int bgstate = path.getBgstate();                                 		
				Message msg = new Message();                                      	
				msg.what = Dictionary.WEIKE_PAGE_BACKGROUND;                                                    	
				msg.arg1 = bgstate;                                              	
				mHandler.sendMessage(msg);                                        	
			}else {
				long setbgtime =path.getTs().get(0);                       			
				if (setbgtime >= preTime && setbgtime <= currentTime) {      		
					int bgstate = path.getBgstate();                        		
					Message msg = new Message();                              		
					msg.what = Dictionary.WEIKE_PAGE_BACKGROUND;                                            		
					msg.arg1 = bgstate;                                      		
					mHandler.sendMessage(msg);                                		
				}                                                                   	
			}
			
			break;
		case /*清空画布*/ 2:
			if (currentTime<0) {
				mHandler.sendEmptyMessage(Dictionary.WEIKE_PAGE_CLEAR);
			}else {
				// A clear path fires at its first timestamp; in replay mode it clears at once.
				long cleanScreenTime = path.getTs().get(0);
				if(cleanScreenTime>=preTime && cleanScreenTime<=currentTime){      
					mHandler.sendEmptyMessage(Dictionary.WEIKE_PAGE_CLEAR);  
				} 
			}
			
			break;
		default:
			break;
		}
	}
}
