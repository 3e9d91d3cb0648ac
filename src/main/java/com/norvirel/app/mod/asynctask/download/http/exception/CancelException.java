/*
 * Checked Throwable carrying a fixed message that marks a download as cancelled.
 */
package com.norvirel.app.mod.asynctask.download.http.exception;

public class CancelException extends Throwable {
	private static final long serialVersionUID = -5058462618648766607L;

	public CancelException() {
		super("取消下载");
	}
}
