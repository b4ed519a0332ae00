/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.controller.UMServiceFactory (outside
 * code): hands out the share controller for a descriptor.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
