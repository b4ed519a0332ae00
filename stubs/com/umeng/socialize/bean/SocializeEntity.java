/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeEntity (outside code):
 * the type handed to a share listener; nothing in the app reads it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
