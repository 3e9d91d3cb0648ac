package com.norvirel.app.mod.asynctask.download.http;

/**
 * Why a download failed; the cause is the error the transfer met.
 */
public class NetworkError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Throwable then takes its message from the cause's toString.
	 */
	public NetworkError(Throwable cause) {
		super(cause);
	}
}
