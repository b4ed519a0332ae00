/*
 * Holds one recorded image action: the image tag, the page it belongs to, comma-separated
 * histories of action codes and timestamps, and a list of matrices. The add methods append one
 * entry to a history, and the get methods split it back into a list.
 */
package com.hp.phone.answer.weike.xmlparser;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * 画图类
 */
public class MyImagePath implements Cloneable {
	/* 画笔记录的图片索引 */
	public int tag;
	/* 画笔记录的时间戳, 毫秒 */
	public String ts;
	/* 动作的记录 0按下 1移动 2取消 3抬起 4完成 */
	public String ac;
	/* 移动的方式 */
	public String name;
	/* 移动的顺序编号,从0开始 */
	public int order;
	/* 明确此记录在那页如为-1则不属于任何一页 */
	public int pageindex;
	/* 存储画面偏移的矩阵记录 */
	public List<Matrix> matrixs;
	/**
	 * 画线方式 默认0 0 画笔 1橡皮次 画线图片
	 */
	public int linestyle = 0;
	public MyImagePath() {	}
	public MyImagePath(int tag,int pageindex) {
		this.tag = tag;
		this.pageindex = pageindex;
	}
	
	@Override
	public MyImagePath clone() throws CloneNotSupportedException{
		MyImagePath img = (MyImagePath) super.clone();
		// The copy gets its own list of new Matrix copies, so changing a copy's transform leaves
		// the original alone. matrixs must not be null here, since its size is read.
		img.matrixs = new ArrayList<Matrix>();
		for(int i=0;i<this.matrixs.size();i++){
			Matrix m = new Matrix(this.matrixs.get(i));
			img.matrixs.add(m);
		}
		return img;
	}
	
	public List<Integer> getAction() {
		// ac must hold at least one number: "0,1,3" yields [0, 1, 3], and a non-numeric piece
		// throws NumberFormatException.
		String[] strs = ac.split(",");
		List<Integer> actions = new ArrayList<Integer>();
		for(String action : strs) {
			actions.add(Integer.parseInt(action));
		}
		return actions;
	}
	
	public void addAction(int action) {
		// A null or blank history starts over, so with ac null, addAction(0) then addAction(1)
		// leaves "0,1".
		if(ac != null && ac.trim().length() > 0){
			ac = ac + "," + action;
		}
		else{
			ac = action + "";
		}
	}
	
	public List<Long> getTs() {
		String[] strs = ts.split(",");
		List<Long> sps = new ArrayList<Long>();
		for(String value : strs) {
			sps.add(Long.parseLong(value));
		}
		return sps;
	}
	
	public void addTs(Long sps) {
		if(ts != null && ts.trim().length()>0){
			ts = ts+","+sps;
		}
		else{
			ts = "" + sps;
		}
	}
	public void addMatrixs(Matrix matrix){
		if(matrixs == null){
			matrixs = new ArrayList<Matrix>();
		}
		matrixs.add(matrix);
	}
	public List<Matrix> getMatrixs(){
		return this.matrixs;
	}
}
