/*
 * A ListView subclass that adds no behaviour.
 */
package com.hp.phone.answer.slideexpandlistview.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The credit task list. Its rows carry no expandable part, so it is a plain ListView.
 */
public class ActionSlideExpandableListView extends ListView {

	/**
	 * Only the layout-inflation constructor exists, so the view must come from XML; a call with a
	 * context alone will not compile.
	 */
	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
