package com.hp.phone.answer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

	private static ImageLoader mImgLoader;
	private static DisplayImageOptions mDIOption;
	
	
	//使用默认的初始化方式初始化的图片加载器
	public static  void initImageLoader( Context mContext) {		
		mImgLoader = ImageLoader.getInstance();
		
		mDIOption = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_user_photodefu)
				.resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
	
	//使用默认的图片原始类型进行下载
	public static void downImage(String img,ImageView iv) {

		if(img != null && img.contains("http://")){
			mImgLoader.displayImage(img,iv,mDIOption);
		}else {
			mImgLoader.displayImage("http://" + img,iv,mDIOption);
		}
	}
	
	
	public static void downImageWithInit(Context mContext,int imgRes,int imgFail,String img,ImageView iv) {

		initImageLoader(mContext,imgRes,imgFail);
		downImage(img, iv);
	}

	
	/**根据下载图片的是否是女生判断，来进行不同方式的下载*/
	public static void downUserImage(Context mContext,String img, ImageView iv) {
		
		// A null or empty img shows the default user drawable and never touches the loader. The
		// girls placeholder is chosen when img equals the user's TOUXIANG or XINGBIE is "女", so
		// MyApplication's user and its XINGBIE must be set whenever TOUXIANG differs from img.
		if(img!= null && img.length() >0 ){
			if((MyApplication.getInstance().user.TOUXIANG != null && MyApplication.getInstance().user.TOUXIANG.equals(img))||
					MyApplication.getInstance().user.XINGBIE.equals("女")){

				ImageUtils.downImageWithInit(mContext, R.drawable.girls_default, R.drawable.girls_default, img, iv);
			}else {

				ImageUtils.downImageWithInit(mContext, R.drawable.user_default, R.drawable.user_default, img, iv);
			}
		}else {
			iv.setImageResource(R.drawable.user_default);
		}
	}
	

	/**
	 * Works like the one-argument overload but also sets the failure image; downImageWithInit
	 * calls it before every download, so the options are rebuilt each time.
	 */
	public static  void initImageLoader( Context mContext,int imgRes,int imgFail) {		
		mImgLoader = ImageLoader.getInstance();
		
		mDIOption = new DisplayImageOptions.Builder()
		.showStubImage(imgRes)
		.showImageOnFail(imgFail)
		.resetViewBeforeLoading()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	/**加载图片，返回一个Bitmap对象*/
	public static Bitmap getImage(String img) {
		
		Bitmap bImage = null;
		// loadImageSync blocks until the image has been loaded, so this method belongs on a
		// background thread.
		if(img != null && img.contains("http://")){
			bImage = mImgLoader.loadImageSync(img);
		}else {
			bImage = mImgLoader.loadImageSync("http://"+img);
		}
		
		return bImage;
	}
		
}
