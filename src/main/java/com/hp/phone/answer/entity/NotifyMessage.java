package com.hp.phone.answer.entity;

/**
 * 通知消息 (MOBI_NOTIFY_FindList); no caller reads a field yet.
 */
public class NotifyMessage {

}
