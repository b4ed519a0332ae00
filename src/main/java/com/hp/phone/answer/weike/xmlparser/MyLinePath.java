/*
 * Holds one pen stroke: its style settings as ints and its sampled points as parallel
 * comma-separated texts for x, y, timestamp, action and pressure. Each add method appends one
 * value to its text, and each get method splits the text back into a list. Every add method treats
 * null, blank or the literal text "null" as empty. That text is what PullParserXml writes for a
 * null String field and reads back as a real string.
 */
package com.hp.phone.answer.weike.xmlparser;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MyLinePath implements Cloneable{
	/* 画笔在屏幕上的坐标点 */
	public String ys;
	public String xs;
	/* 画笔记录的时间戳 */
	public String ts;
	/* 动作的记录 0按下 1移动 2取消 3抬起 4完成 */
	public String ac;
	/* 压力记录 */
	public String yl;
	/* 宽度 */
	public String v;
	/* 画笔类型 */
	public int tp;
	/* 画笔id */
	public int id;
	/* 画笔颜色 */
	public int sy;
	/* 辅助颜色 */
	public int c1;
	/* 画笔大小 */
	public int sz;
	/* 图形模式 */
	public int ps;
	/*矩形区域*/
	public List<Rect> rects;
	
	/* 笔或橡皮次记录的背景模式 */
	public int bgstate;
	public int lineState;
	/*图形模式  是否实心*/
	public boolean ispen;
	
	/**
	 * 总页面改变次数
	 */
	public int pagechangedcount = 1;
	
	/* 图形时 中点的x */
	public int ms;
	
	/**
	 * Class.newInstance, which BeanFactory.getBean uses, needs this no-argument constructor.
	 */
	public MyLinePath() {}
	
	public MyLinePath(String v,int tp,int id,int sy,int c1,int sz,int ps) {
		this.v = v;
		this.tp = tp;
		this.id = id;
		this.sy = sy;
		this.c1 = c1;
		this.sz = sz;
		this.ps = ps;
	}

	public MyLinePath(String v,int tp,int id,int sy,int c1,int sz,int ps,boolean ispen,int sp) {
		this.v = v;
		this.tp = tp;
		this.id = id;
		this.sy = sy;
		this.c1 = c1;
		this.sz = sz;
		this.ps = ps;
		this.ispen=ispen;
		this.ms = sp;
	}
	
	public MyLinePath(String v,int tp,int id,int sy,int c1,int sz,String ac,int ps,String xs,String ys,String ts) {
		this.v = v;
		this.tp = tp;
		this.id = id;
		this.sy = sy;
		this.c1 = c1;
		this.sz = sz;
		this.ac = ac;
		this.ps = ps;
		this.xs = xs;
		this.ys = ys;
		this.ts = ts;
	}
	
	@Override
	public MyLinePath clone() throws CloneNotSupportedException{
		// Object.clone copies fields only, so the copy shares the rects list and its Rect objects
		// with the original. The String fields need no copy because strings cannot change.
		return (MyLinePath) super.clone();
	}
	
	public void addRect(Rect rect){
		if(rects==null){
			rects = new ArrayList<Rect>();
		}
		rects.add(rect);
	}
	public List<Rect> getRects(){
		return this.rects;
	}
	
	public List<Integer> getAction() {
		// There is no empty check here, unlike getXs, so ac must hold at least one number.
		String[] strs = ac.split(",");
		List<Integer> actions = new ArrayList<Integer>();
		for(String action : strs) {
			actions.add(Integer.parseInt(action));
		}
		return actions;
	}
	
	public void addAction(int action) {
		// For example, when ac is "null" after a reload, addAction(0) gives "0" and addAction(3)
		// then gives "0,3".
		if(ac != null && !"null".equals(ac) && ac.trim().length()>0){
			ac = ac+","+action;
		}
		else{
			ac = action + "";
		}
	}
	public List<Float> getYl() {
		// Returns null for null, "" or "null". A text made only of commas, such as ",", splits
		// into no pieces and also ends as null.
		if(yl != null && !"null".equals(yl) && !"".equals(yl)){
			String[] strs = yl.split(",");
			List<Float> ylLs = new ArrayList<Float>();
			for(String value : strs) {
				ylLs.add(Float.parseFloat(value));
			}
			if(ylLs.size() < 1){
				ylLs = null;
			}
			return ylLs;
		}
		else{
			return null;
		}
	}
	
	public void addYl(Float ysL) {
		if(yl != null && !"null".equals(yl) && yl.trim().length()>0){
			yl = yl+","+ysL;
		}
		else{
			yl = ysL+"";
		}
	}
	public List<Float> getXs() {
		List<Float> xsLs = null;
		// Returns null for null, "" or "null". Unlike getYl, a text such as "," gives an empty
		// list here instead of null.
		if(xs != null && !"null".equals(xs) && !"".equals(xs)){
			String[] strs = xs.split(",");
			xsLs = new ArrayList<Float>();
			for(String value : strs) {
				xsLs.add(Float.parseFloat(value));
			}
		}
		return xsLs;
	}
	
	public void addXs(Float xsL) {
		// For example, with xs null, addXs(12.5f) gives "12.5" and addXs(13f) then gives
		// "12.5,13.0", since a Float prints with a trailing .0.
		if(xs != null && !"null".equals(xs) && xs.trim().length()>0){
			xs = xs+","+xsL;
		}
		else{
			xs = xsL+"";
		}
	}
	public List<Float> getYs() {
		List<Float> ysLs = null;
		if(ys != null && !"null".equals(ys)&& !"".equals(ys)){
			String[] strs = ys.split(",");
			 ysLs = new ArrayList<Float>();
			for(String value : strs) {
				ysLs.add(Float.parseFloat(value));
			}
		}
		return ysLs;
	}
	public void addYs(Float ysL) {
		if(ys != null && !"null".equals(ys) && ys.trim().length()>0){
			ys = ys+","+ysL;
		}
		else{
			ys = ysL+"";
		}
	}
	
	public List<Long> getTs() {
		// ts must hold at least one number, and each piece is parsed as a long.
		String[] strs = ts.split(",");
		List<Long> sps = new ArrayList<Long>();
		for(String value : strs) {
			sps.add(Long.parseLong(value));
		}
		return sps;
	}
	
	public void addTs(Long sps) {
		if(ts != null && !"null".equals(ts) && ts.trim().length()>0){
			ts = ts+","+sps;
		}
		else{
			ts = sps+"";
		}
	}
	
	public int getBgstate() {
		return bgstate;
	}

	public void setBgstate(int bgstate) {
		this.bgstate = bgstate;
	}
}
