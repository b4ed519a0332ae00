/*
 * Replacement for the afinal library's net.tsz.afinal.http.AjaxCallBack (outside code, not served
 * by a registry): the callbacks of a FinalHttp request, each called on the main thread.
 */
package net.tsz.afinal.http;

/**
 * Has no onStart(), which afinal's AjaxCallBack declares.
 */
public abstract class AjaxCallBack<T> {

	/** count is the total length in bytes, current the bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
