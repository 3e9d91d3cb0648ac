/*
 * Holder of one request's outcome; status code and content length start at -1.
 */
package com.norvirel.app.mod.asynctask.download.http;

public class NetworkResult {
	public int mStatusCode = -1;
	public long mContentLength = -1;
	public boolean mIsConnected = false;
	public NetworkError mNetworkError;	
}
