package com.norvirel.app.mod.asynctask.download.http;

/**
 * Progress and outcome callbacks for one file download; onCancel reports the stop with the file
 * name and sizes.
 */
public interface IHttpNotify {
	/**
	 * 正式开始下载通知
	 * 
	 * @param fileSize 文件大小
	 */
	void onStart(final long fileSize);

	/**
	 * 下载过程通知
	 * 
	 * @param currentSize 当前下载大小
	 */
	void onProgress(final long currentSize);

	/**
	 * 停止并处理通知
	 * 
	 */
	void onCancel(String fileName, long contentLength, long total);

	/**
	 * 下载完成通知
	 */
	void onFinished(final String path);

	/**
	 * 失败导致下载停止
	 */
	void onFail(NetworkError error);
}
