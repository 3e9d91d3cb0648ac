package com.norvirel.app.mod.asynctask.http;

public interface FetchListener {

	/**
	 * FetchListener status codes passed to onPostFetch; offline uses 100, outside the 0 to 2
	 * range.
	 */
	final int    STATUS_OK            = 0;
	final int    STATUS_NET_ERROR     = 1;
	final int	 STATUS_PARSER_ERROR  = 2;
	final int 	 StATUS_OFFLINE		  = 100;
	
	public void onPreFetch();
	
	public void onPostFetch(int status, Object... values);
}
