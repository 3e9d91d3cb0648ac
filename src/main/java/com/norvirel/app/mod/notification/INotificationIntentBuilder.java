package com.norvirel.app.mod.notification;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Maps a notification type code to the PendingIntent its tap should fire.
 */
public interface INotificationIntentBuilder {
	/**
	 * 通过通知类型获取对应的Intent
	 * 
	 * @param notifyMode 通知类型
	 * @param context "上下文" 环境
	 * @return 对应的PendingIntent，类型未知时为null
	 */
	public PendingIntent buildIntent(int notifyMode, Context context);
}
