/*
 * Builds a focusable popup whose content is a vertical list of text rows, one per added
 * ActionItem. addAction appends the item and its row together, so a row's index always equals its
 * item's index in mActionItems. The listener is read at tap time, so it can be set before or after
 * the items are added.
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup with a column of actions; a tap on one closes it and reports the action and its index.
 */
public class ChatPopup extends PopupWindow {

	private Context mContext;
	private LinearLayout mList;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public ChatPopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(Color.parseColor("#EE333333"));
		setContentView(mList);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// On older platforms a PopupWindow closes on an outside touch only when it has a
		// background drawable. The transparent one gives it that behaviour without a visible
		// frame.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(ActionItem action) {
		final int position = mActionItems.size();
		mActionItems.add(action);
		// 12 dp in pixels. Example: density 2.0 gives 24 px of vertical padding and 48 px of
		// horizontal padding.
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(Color.WHITE);
		item.setTextSize(16);
		item.setPadding(padding * 2, padding, padding * 2, padding);
		item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback, so a listener that opens another
				// popup or screen does so after this one has closed.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mList.addView(item);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public void showInCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
