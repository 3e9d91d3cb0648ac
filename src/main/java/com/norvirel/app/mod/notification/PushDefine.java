/*
 * Holds the extra key under which the push type travels in Intents.
 */
package com.norvirel.app.mod.notification;

public class PushDefine {
	public static final String PUSH_PARAM_TYPE = "PushHandler.type";
}
