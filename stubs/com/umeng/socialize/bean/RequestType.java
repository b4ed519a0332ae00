/*
 * Stand-in for the Umeng social SDK enum com.umeng.socialize.bean.RequestType (outside code): the
 * kind of service asked of UMServiceFactory.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
