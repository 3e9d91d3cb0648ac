package com.norvirel.app.base.bean;

import java.io.Serializable;

/**
 * The app update offered by the server and the progress of its download.
 */
public class DownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int version;
	public String url;
	/**
	 * Bytes received so far; a long, while totleSize is an int.
	 */
	public long currSize;
	public int totleSize;
}
