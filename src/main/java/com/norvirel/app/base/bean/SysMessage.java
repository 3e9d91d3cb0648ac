package com.norvirel.app.base.bean;

/**
 * A system message sent to the consultant.
 */
public class SysMessage {
	public String content;
	/**
	 * sendTime stays text as received; it is not parsed here.
	 */
	public String sendTime;
}
