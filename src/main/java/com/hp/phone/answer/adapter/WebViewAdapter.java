/*
 * Shows a list of HTML strings as numbered TextView rows with tappable links. Each row's text gets
 * a touch listener that turns the finger lifting into performItemClick on the parent ListView, so
 * a tap on the text still counts as a row click. The Handler constructor argument is not stored.
 */
package com.hp.phone.answer.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.phone.wenba.R;

import java.util.ArrayList;

public class WebViewAdapter extends BaseAdapter{

	private ArrayList<String> list = new ArrayList<String>();
	private Activity activity = null;
	
	public WebViewAdapter(Activity activity, ArrayList<String> list, Handler handler) {
		this.activity = activity;
		// Replaces the initial empty list with the caller's reference, so getCount fails if a null
		// list is passed.
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    ViewHolder holder = null;
		
		if(convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_webviewitem, null);
			holder.wv = (TextView)convertView.findViewById(R.id.webViewItem1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// 复用的视图也要绑定当前位置
		holder.wv.setOnTouchListener(new WebViewClickListener(holder.wv, parent, position));
		
		// Numbering is 1-based: position 0 with "<b>x</b>" becomes "1.<b>x</b>" before
		// Html.fromHtml parses it.
		holder.wv.setText(Html.fromHtml((position + 1) + "." +list.get(position)));
		// LinkMovementMethod makes the links in the parsed HTML respond to touches.
		holder.wv.setMovementMethod(LinkMovementMethod.getInstance());		
		return convertView;
	}
	
	// 文本抬起时转发为列表项点击
	private class WebViewClickListener implements View.OnTouchListener{
		private int position;   // 触发事件的项
		private ViewGroup vg;
		private TextView wv;
		public WebViewClickListener(TextView wv, ViewGroup vg, int position) {
			this.position = position;
			this.vg = vg;
			this.wv = wv;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = false;
			// Up and cancel are consumed so the TextView's own handling does not see them, while
			// down and move return false and still reach it.
			switch(event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					res = true;
					break;
				case MotionEvent.ACTION_UP:
					sendClick();
					res = true;
					break;
			}
			return res;
		}
		
		private void sendClick() {
			// The parent passed to getView must be a ListView, or this cast throws
			// ClassCastException.
			ListView lv = (ListView)vg;
			// The row id argument is always 0, which matches neither this adapter's getItemId nor
			// any real id.
			lv.performItemClick(wv, this.position, 0);
		}
	}
	
	class ViewHolder{
		TextView wv;
	}
}
