/*
 * Stand-in for the Umeng update SDK listener com.umeng.update.UmengDialogButtonListener (outside
 * code): called with the status of the update dialog button that was pressed.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
