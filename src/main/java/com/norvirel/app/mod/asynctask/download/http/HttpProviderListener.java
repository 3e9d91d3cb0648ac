/*
 * Declares callbacks for receiving an HTTP body: its length, byte chunks, completion or failure.
 */
package com.norvirel.app.mod.asynctask.download.http;

public interface HttpProviderListener {
	boolean onStart(final long contentLength);
	
	boolean onAdvance(final byte[] buffer, final int offset, final int length);
	
	void onFinished();

	void onFail(NetworkResult result, Throwable e);
}
