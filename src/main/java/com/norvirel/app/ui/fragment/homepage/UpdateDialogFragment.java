/*
 * A modal dialog that downloads the DownloadItem passed under "key_update_download" and then
 * launches the package installer. The download is started through AppDownloader once the dialog's
 * views are bound. mCallbackListener receives the download callbacks, stores progress in mItem and
 * posts messages to mHandler, which updates the text and progress bar. The button's text decides
 * what a click does: the retry label adds the download again and the install label launches the
 * installer again. The dialog cannot be cancelled and consumes every key.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.DownloadItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.mod.asynctask.download.AppDownloader;
import com.norvirel.app.mod.asynctask.download.http.IHttpNotify;
import com.norvirel.app.mod.asynctask.download.http.NetworkError;

import java.io.File;

public class UpdateDialogFragment extends DialogFragment implements
		DialogInterface.OnKeyListener, View.OnClickListener {

	private static final String TAG = "UpdateDialogFragment";
	/** 中间信息 */
	private TextView mTvMsgTip;
	/** 下载状态 */
	private TextView mTvDownPersent;
	private ProgressBar mProbar;
	/** 确定、安装 */
	private TextView mTvOk;
	/**
	 * Progress is shared through this field: the download callbacks write currSize and totleSize,
	 * and the handler reads them.
	 */
	private DownloadItem mItem;
	/**
	 * Set when the download finishes; a later install click reuses it.
	 */
	private String mPath;
	/**
	 * Set in onStart and used only to log how long the download took.
	 */
	private long mStartTime = 0;

	/*** 文件下载之后、刷新界面的操作 ***/
	private static final int MSG_REFRESH_PROGRESS = 0x232;
	private static final int MSG_REFRESH_FINISH = 0x233;
	private static final int MSG_REFRESH_FAIl = 0x234;
	private static final int MSG_REFRESH_CANCLE = 0x235;
	/**
	 * Created with the no-argument constructor, it runs on the looper of the thread that
	 * constructs the fragment. All view updates from download callbacks pass through it.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_PROGRESS: { // 更新下载进度
				// Progress is measured in thousandths for the bar and in whole percent for the
				// text. For example, currSize 2500000 of totleSize 10000000 gives a bar value of
				// 250 and the text "25%". The finish case uses 1000 as full.
				int personPos = (int) (1000 * mItem.currSize / mItem.totleSize);
				String personStr = (int) (100 * mItem.currSize / mItem.totleSize)
						+ "%";
				mTvDownPersent.setText(personStr);
				mProbar.setProgress(personPos);
				break;
			}
			case MSG_REFRESH_FINISH: { // 下载完成
				mProbar.setProgress(1000);
				mTvDownPersent.setText("100%");
				mTvMsgTip.setText("下载完成");
				mTvOk.setText("点击安装");
				// The installer is launched at once. The button then switches to the install label
				// so the user can launch it again.
				mPath = (String) msg.obj;
				installApk(mPath);
				break;
			}
			case MSG_REFRESH_FAIl: { // 下载失败
				mTvMsgTip.setText("下载失败..");
				// The retry label set here is the exact string onClick compares against to start
				// the download again.
				mTvOk.setText("点击重试");
				break;
			}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, mItem stays null.
			mItem = (DownloadItem) bundle.getSerializable("key_update_download");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Views are bound before the download task is added, so the handler's messages find them
		// already set.
		View layout = inflater.inflate(R.layout.update_dialog_layout, null,
				false);
		mTvMsgTip = (TextView) layout.findViewById(R.id.tv_tip_msg);
		mTvDownPersent = (TextView) layout.findViewById(R.id.down_state);
		mProbar = (ProgressBar) layout.findViewById(R.id.down_progress_bar);
		mTvOk = (TextView) layout.findViewById(R.id.tv_ok);
		mTvOk.setOnClickListener(this);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		// Together with the key listener that consumes every key, this stops back presses and
		// outside taps from dismissing the dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(this);
		AppDownloader.getInstance().addNewDownloadTask(mItem,
				mCallbackListener);

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			TextView mTvOW = (TextView) v;
			String str = mTvOW.getText().toString();
			// The action is chosen by comparing the button text with the exact labels set by the
			// handler. While the text is anything else, a click does nothing.
			if (str.equals("点击重试")) {
				AppDownloader.getInstance().addNewDownloadTask(mItem,
						mCallbackListener);
			} else if (str.equals("点击安装")) {
				if (!TextUtils.isEmpty(mPath)) {
					installApk(mPath);
				} else {
					// With no stored path, the label switches to retry so the next click starts a
					// new download.
					mTvOW.setText("点击重试");
				}
			}
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 拦截所有按键，不关闭dialog
		return true;
	}

	private IHttpNotify mCallbackListener = new IHttpNotify() {

		// The throttle time starts at 0, so the first progress callback always posts an update.
		private long lastTime = 0;

		/***
		 * @param totalSize
		 *            下载文件总长度
		 */
		public void onStart(long totalSize) {
			FrameLog.i("UpdateDialogFragment", "onStart totalSize:" + totalSize);
			mStartTime = System.currentTimeMillis();
			mItem.currSize = 0;
			// The total size is stored as an int, and the current size is reset to 0 for this run.
			mItem.totleSize = (int) totalSize;
		}

		/***
		 * @param currSize
		 *            已经下载完毕的大小
		 */
		public void onProgress(long currSize) {
			FrameLog.i("UpdateDialogFragment", "onProgress currSize:" + currSize);
			mItem.currSize = currSize;
			long currTime = System.currentTimeMillis();
			// Posts at most one progress update per second. Progress after the last posted update
			// shows up only when the finish message sets 100%.
			if (currTime - lastTime > 1000) { // 一秒刷新一次（防止刷新太快）
				Message msg = Message.obtain();
				msg.what = MSG_REFRESH_PROGRESS;
				mHandler.sendMessage(msg);
				lastTime = currTime;
			}
		}

		/***
		 * @param path
		 *            下载文件全路径
		 * 
		 *            下载完毕
		 */
		public void onFinished(String path) {
			long totalTime = System.currentTimeMillis() - mStartTime;
			FrameLog.i(TAG, "下载总时间：" + totalTime);
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH_FINISH;
			msg.obj = path;
			mHandler.sendMessage(msg);
		}

		/***
		 * 下载错误
		 */
		public void onFail(NetworkError error) {
			// Fail and cancel are handled the same way: both clear AppDownloader's running-task
			// collection and post MSG_REFRESH_FAIl, so the button offers a retry.
			AppDownloader.getInstance().getRunningTask().clear();
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH_FAIl;
			mHandler.sendMessage(msg);

		}

		/***
		 * 下载取消，按下载失败处理
		 */
		public void onCancel(String path, long totalSize, long curSize) {
			AppDownloader.getInstance().getRunningTask().clear();
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH_FAIl;
			mHandler.sendMessage(msg);
		}
	};

	// APK文件地址
	private boolean installApk(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		FrameLog.i("下载", "installApk url = " + filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (filePath.startsWith("file:")) {
			intent.setDataAndType(Uri.parse(filePath.toString()),
					"application/vnd.android.package-archive");
		} else {
			File apkFile = new File(filePath);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
		}
		startActivity(intent);
		return true;

	}
}
