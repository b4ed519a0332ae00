/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.sso.UMSsoHandler (outside code):
 * the single-sign-on handler of one platform, which takes the platform's activity result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
