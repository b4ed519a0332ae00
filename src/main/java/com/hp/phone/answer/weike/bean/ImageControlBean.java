/*
 * Holder set once through a constructor, with no setters; the five-argument form leaves ID at 0,
 * and the six-argument form chains to it and then sets ID.
 */
package com.hp.phone.answer.weike.bean;

import com.hp.phone.answer.weike.view.ImageControlView;

/**
 * 一张拼图图片：所在页、文件路径与名称、解码后的图片数据及显示它的View
 */
public class ImageControlBean {
	private int ID;
	private int pageindex;
	private String imagepath;
	private String imagename;
	/**
	 * The array is stored as given, not copied, so later changes by the caller show through
	 * getBitmapbyte.
	 */
	private byte[] bitmapbyte;
	private ImageControlView imageControlView;

	public ImageControlBean(int ID, int pageindex, String imagepath,
			String imagename, byte[] bitmapbyte, ImageControlView view) {
		this(pageindex, imagepath, imagename, bitmapbyte, view);
		this.ID = ID;
	}

	public ImageControlBean(int pageindex, String imagepath, String imagename,
			byte[] bitmapbyte, ImageControlView view) {
		this.pageindex = pageindex;
		this.imagepath = imagepath;
		this.imagename = imagename;
		this.bitmapbyte = bitmapbyte;
		this.imageControlView = view;
	}

	public int getID() {
		return ID;
	}

	public int getPageindex() {
		return pageindex;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getImagename() {
		return imagename;
	}

	public byte[] getBitmapbyte() {
		return bitmapbyte;
	}

	public ImageControlView getImageControlView() {
		return imageControlView;
	}
}
