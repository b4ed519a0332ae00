/*
 * Shows a row of equal-width toggle tabs, each paired with a view that opens in a drop-down
 * PopupWindow below the row. At most one drop-down is open. mSelectPosition holds its tab, or -1,
 * and opening a tab first closes the current one. Closing always ends in closeTab, whether it
 * comes from tapping the same tab, from onPressBack or from a dismissal of the popup. closeTab
 * unchecks the tab and calls hide().
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tabs; tab i opens views.get(i) in a drop-down below the row and calls show()/hide()
 * on it when it is a ViewBaseAction.
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	private int mSelectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// An open drop-down is closed before the tabs are rebuilt, since its index points into the
		// old lists.
		onPressBack();
		removeAllViews();
		mToggleButtons.clear();
		mViews = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tab = new ToggleButton(getContext());
			// The tabs follow viewArray. A missing title gives an empty label, and extra titles
			// are ignored.
			String title = i < textArray.size() ? textArray.get(i) : "";
			tab.setText(title);
			tab.setTextOn(title);
			tab.setTextOff(title);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectPosition == position) {
						onPressBack();
					} else {
						openTab(position);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mToggleButtons.add(tab);
		}
	}

	private void openTab(int position) {
		onPressBack();
		View view = mViews.get(position);
		// A view can have only one parent, so it is taken out of the previous popup's container
		// before a new popup wraps it.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closeTab();
			}
		});
		mSelectPosition = position;
		mToggleButtons.get(position).setChecked(true);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		mPopupWindow.showAsDropDown(this);
	}

	/**
	 * One close can reach closeTab twice: once through the dismiss listener and once directly from
	 * onPressBack. The -1 check makes the second call do nothing.
	 */
	private void closeTab() {
		if (mSelectPosition >= 0) {
			mToggleButtons.get(mSelectPosition).setChecked(false);
			View view = mViews.get(mSelectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
			mSelectPosition = -1;
		}
	}

	/**
	 * Closes the open drop-down; false when none was open.
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			closeTab();
			return true;
		}
		return false;
	}

	public String getTitle(int position) {
		// Positions past the last tab give an empty title, and setTitle ignores them.
		if (position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	public void setTitle(String title, int position) {
		if (position < mToggleButtons.size()) {
			ToggleButton tab = mToggleButtons.get(position);
			tab.setTextOn(title);
			tab.setTextOff(title);
			tab.setText(title);
		}
	}
}
