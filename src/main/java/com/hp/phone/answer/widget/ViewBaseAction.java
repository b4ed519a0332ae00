/*
 * Contract for views that can be shown and hidden on demand.
 */
package com.hp.phone.answer.widget;

public  interface ViewBaseAction{
	 public void show();
	 public void hide();
}
