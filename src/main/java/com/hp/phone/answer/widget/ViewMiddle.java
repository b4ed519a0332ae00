/*
 * Two lists side by side: groups on the left, and on the right the children of the group tapped
 * last. Two kinds of position are kept apart. shownPosition is the group on view. leftPosition and
 * rightPosition are the committed choice, changed only by a child tap or by updateShowText. show()
 * returns to the committed group each time the drop-down opens.
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Two lists: the groups on the left and the children of the group shown on the right. A group
 * tap only shows its children; a child tap selects that group and child and reports the child's
 * text to the OnSelectListener.
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {

	private static final int COLOR_SELECTED = Color.parseColor("#FFD27F");
	private static final int COLOR_LEFT = Color.parseColor("#EEEEEE");

	private ArrayList<String> groups;
	private SparseArray<LinkedList<String>> children;
	/**
	 * Backing list of rightAdapter. showChildren clears and refills it in place and never replaces
	 * it, so the adapter always shows the current group.
	 */
	private ArrayList<String> childItems = new ArrayList<String>();
	private SelectAdapter leftAdapter;
	private SelectAdapter rightAdapter;
	private ListView leftList;
	private ListView rightList;
	private OnSelectListener mOnSelectListener;

	// selected group and child
	private int leftPosition = 0;
	private int rightPosition = 0;
	// group whose children are on show
	private int shownPosition = 0;

	public ViewMiddle(Context context, ArrayList<String> groups, SparseArray<LinkedList<String>> children) {
		super(context);
		this.groups = groups;
		this.children = children;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);

		leftList = new ListView(context);
		leftAdapter = new SelectAdapter(context, groups, COLOR_LEFT);
		leftList.setAdapter(leftAdapter);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChildren(position);
			}
		});
		rightList = new ListView(context);
		rightAdapter = new SelectAdapter(context, childItems, Color.WHITE);
		rightList.setAdapter(rightAdapter);
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A child tap commits the group on view together with that child.
				leftPosition = shownPosition;
				rightPosition = position;
				rightAdapter.setSelected(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(childItems.get(position));
				}
			}
		});
		addView(leftList, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightList, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		showChildren(0);
	}

	private void showChildren(int position) {
		shownPosition = position;
		leftAdapter.setSelected(position);
		childItems.clear();
		// A group with no entry in children shows an empty right list.
		LinkedList<String> list = children.get(position);
		if (list != null) {
			childItems.addAll(list);
		}
		// The committed child is marked only while its group is on view. Example: with group 2 and
		// child 1 committed, tapping group 0 marks no child, and tapping group 2 again marks child
		// 1.
		rightAdapter.setSelected(position == leftPosition ? rightPosition : -1);
	}

	/**
	 * Selects the group and child with these names; a name that is not there leaves that
	 * selection as it was.
	 */
	public void updateShowText(String group, String child) {
		// A name that is not found keeps the earlier position. So an unknown group with a known
		// child looks that child up in the previously committed group.
		int groupIndex = groups.indexOf(group);
		if (groupIndex >= 0) {
			leftPosition = groupIndex;
		}
		LinkedList<String> list = children.get(leftPosition);
		// indexOf finds the first match, so among duplicate names the first one is taken.
		if (list != null && list.indexOf(child) >= 0) {
			rightPosition = list.indexOf(child);
		}
		showChildren(leftPosition);
		// Scrolls the left list so the committed group is on view.
		leftList.setSelection(leftPosition);
	}

	public int GetLeftSelectPostion() {
		return leftPosition;
	}

	public int GetRightSelectPostion() {
		return rightPosition;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void show() {
		showChildren(leftPosition);
	}

	@Override
	public void hide() {
	}

	public interface OnSelectListener {
		void getValue(String showText);
	}

	// a text list that marks one row
	private static class SelectAdapter extends ArrayAdapter<String> {

		private int selected = -1;
		private int normalColor;

		SelectAdapter(Context context, List<String> items, int normalColor) {
			super(context, android.R.layout.simple_list_item_1, items);
			this.normalColor = normalColor;
		}

		void setSelected(int position) {
			selected = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTextColor(Color.BLACK);
			// The row at selected gets the highlight colour. -1 highlights no row.
			view.setBackgroundColor(position == selected ? COLOR_SELECTED : normalColor);
			return view;
		}
	}
}
