/*
 * Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent (outside code, its host
 * cannot be reached): there are no replies to fetch, so sync() finds none.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	/** Fetches developer replies; the stand-in has no feedback host, so there are none. */
	public void sync() {
	}
}
