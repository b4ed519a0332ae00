/*
 * Resolves the title and icon resources once, when the item is built. A drawable id of 0 leaves
 * mDrawable null, and ChatPopup shows that as a row with no left icon.
 */
package com.hp.phone.answer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a ChatPopup: its title and, unless the icon id is 0, its icon.
 */
public class ActionItem {

	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = context.getResources().getText(titleId);
		if (drawableId != 0) {
			mDrawable = context.getResources().getDrawable(drawableId);
		}
	}
}
