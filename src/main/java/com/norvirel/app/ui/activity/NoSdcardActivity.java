package com.norvirel.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norvirel.app.R;

/**
 * Shown instead of the app when its folders can't be made on external storage.
 */
public class NoSdcardActivity extends Activity {

	/**
	 * Shows only the sdcard_watcher layout; nothing here checks storage again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_watcher);
	}
}
