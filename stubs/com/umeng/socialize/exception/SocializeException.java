/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.exception.SocializeException
 * (outside code): the error handed to an auth listener.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
