package com.norvirel.app.mod.asynctask.http;

public interface FetchListener {

	/**
	 * FetchListener status codes passed to onPostFetch. STATUS_OFFLINE is not a status: it is the
	 * server's code that STATUS_FAIL carries when the account has gone offline.
	 */
	final int    STATUS_OK            = 0;
	final int    STATUS_FAIL          = 1;
	final int	 STATUS_PARSER_ERROR  = 2;
	final int 	 STATUS_OFFLINE		  = 100;
	
	public void onPreFetch();
	
	public void onPostFetch(int status, Object... values);
}
