/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.media.UMImage (outside code): the
 * picture of a share, kept as its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
