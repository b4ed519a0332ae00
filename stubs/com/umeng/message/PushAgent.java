/*
 * Stand-in for the Umeng push SDK class com.umeng.message.PushAgent (outside code). The push host
 * cannot be reached here, so no message arrives by itself; the agent keeps the handlers the app
 * registers, and getMessageHandler()/getNotificationClickHandler() give them back so that a
 * message (a UMessage) can be handed to the app's own handlers.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/**
	 * Ignored here, while Umeng's setDebugMode turns on the SDK's own logging.
	 */
	public void setDebugMode(boolean debug) {
	}

	/** Marks the start of the app for the push statistics; nothing to send here. */
	public void onAppStart() {
	}

	/**
	 * Registers nothing, while Umeng's enable() turns push on for the device.
	 */
	public void enable() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
