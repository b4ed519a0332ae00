/*
 * Stand-in for the Umeng social SDK's service configuration (outside code), as returned by
 * UMSocialService.getConfig(). No sign-on platform is set up in this stand-in, so there is no SSO
 * handler for any request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
