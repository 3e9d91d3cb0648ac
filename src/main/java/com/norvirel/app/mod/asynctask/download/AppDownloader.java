/*
 * Downloads the app update through a lazily made singleton. addNewDownloadTask records the item,
 * picks a target file in the UPDATE folder and runs download on the shared pool. download opens
 * the connection and streams the body through an HttpProviderListener whose callbacks write the
 * file and forward progress to the caller's IHttpNotify. A false answer from the listener stops
 * the transfer, which then ends in onFail with a CancelException.
 */
package com.norvirel.app.mod.asynctask.download;

import com.norvirel.app.base.bean.DownloadItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.CarThreadPool;
import com.norvirel.app.mod.asynctask.download.http.HttpProviderListener;
import com.norvirel.app.mod.asynctask.download.http.IHttpNotify;
import com.norvirel.app.mod.asynctask.download.http.NetworkError;
import com.norvirel.app.mod.asynctask.download.http.NetworkResult;
import com.norvirel.app.mod.asynctask.download.http.exception.CancelException;
import com.norvirel.app.mod.asynctask.download.http.exception.NoAvaliableNetWorkError;
import com.norvirel.app.mod.asynctask.download.http.exception.StatusCodeError;
import com.norvirel.app.mod.dirmanager.DirManager;
import com.norvirel.app.mod.dirmanager.DirType;
import com.norvirel.app.ui.uisupport.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the app update into the update folder, one task per item, and reports through
 * IHttpNotify from the download thread.
 */
public class AppDownloader {
	private static final String TAG = "AppDownloader";

	private static AppDownloader _instance;

	/** The items being downloaded; a failed item stays until the caller clears the list. */
	private final List<DownloadItem> mRunningTask = new CopyOnWriteArrayList<DownloadItem>();

	public synchronized static AppDownloader getInstance() {
		if (_instance == null) {
			_instance = new AppDownloader();
		}
		return _instance;
	}

	public List<DownloadItem> getRunningTask() {
		return mRunningTask;
	}

	public void addNewDownloadTask(final DownloadItem item, final IHttpNotify notify) {
		// Matches only the same object, as DownloadItem defines no equals.
		if (mRunningTask.contains(item)) {
			return;
		}
		mRunningTask.add(item);
		final File file = new File(DirManager.getDir(DirType.UPDATE),
				item.url.substring(item.url.lastIndexOf('/') + 1));
		CarThreadPool.runThread(CarThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				download(item.url, new HttpProviderListener() {
					private FileOutputStream mOut;
					private long mLength;
					private long mCurrent;

					@Override
					public boolean onStart(long contentLength) {
						try {
							// FileOutputStream truncates an existing file, so a restart writes
							// from byte zero.
							mOut = new FileOutputStream(file);
						} catch (IOException e) {
							FrameLog.e(TAG, e.toString());
							return false;
						}
						// Kept for the cancel report. contentLength is -1 when the server sends no
						// length.
						mLength = contentLength;
						notify.onStart(contentLength);
						return true;
					}

					@Override
					public boolean onAdvance(byte[] buffer, int offset, int length) {
						try {
							mOut.write(buffer, offset, length);
						} catch (IOException e) {
							FrameLog.e(TAG, e.toString());
							return false;
						}
						// A running total of bytes written, passed to onProgress after each
						// buffer.
						mCurrent += length;
						notify.onProgress(mCurrent);
						return true;
					}

					@Override
					public void onFinished() {
						close();
						// The item is removed before onFinished, so the caller is notified after
						// it has left the list.
						mRunningTask.remove(item);
						notify.onFinished(file.getAbsolutePath());
					}

					@Override
					public void onFail(NetworkResult result, Throwable e) {
						close();
						FrameLog.e(TAG, "download failed: " + e);
						// A false from onStart or onAdvance, a file that could not be opened
						// included, arrives as CancelException. It is reported as a cancel with
						// the path and the byte counts so far. No-network, status and I/O errors
						// go to notify.onFail instead.
						if (e instanceof CancelException) {
							notify.onCancel(file.getAbsolutePath(), mLength, mCurrent);
						} else {
							notify.onFail(result.mNetworkError);
						}
					}

					private void close() {
						try {
							if (mOut != null)
								mOut.close();
						} catch (IOException e) {
							FrameLog.e(TAG, e.toString());
						}
					}
				});
			}
		});
	}

	/** Streams the body of url to the listener; a false answer from it cancels the transfer. */
	private void download(String url, HttpProviderListener listener) {
		NetworkResult result = new NetworkResult();
		try {
			// Checks connectivity before opening a connection, so an offline device fails at once
			// and mIsConnected stays false.
			if (!UiUtil.isNetAvailable()) {
				throw new NoAvaliableNetWorkError();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			result.mStatusCode = conn.getResponseCode();
			result.mIsConnected = true;
			if (result.mStatusCode != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new StatusCodeError(result.mStatusCode);
			}
			result.mContentLength = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				if (!listener.onStart(result.mContentLength)) {
					throw new CancelException();
				}
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (!listener.onAdvance(buffer, 0, n)) {
						throw new CancelException();
					}
				}
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Throwable e) {
			// Catching Throwable sends every failure, ones thrown by the listener included, to
			// onFail. onFinished runs only when the read loop reaches end of stream.
			result.mNetworkError = new NetworkError(e);
			listener.onFail(result, e);
			return;
		}
		listener.onFinished();
	}
}
