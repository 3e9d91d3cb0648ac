package com.norvirel.app.ui.uisupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time left until an end time as hh:mm:ss, counting down once a second to zero.
 */
public class TimerWidget extends TextView {
	private long mSeconds;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Counts down before showing. Posting stops at zero, so the last text shown is
			// 00:00:00.
			mSeconds--;
			showTime();
			if (mSeconds > 0) {
				postDelayed(this, 1000);
			}
		}
	};

	public TimerWidget(Context context) {
		super(context);
	}

	public TimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the countdown to the given end time (milliseconds since the epoch), replacing any
	 * running one; a past end time shows zero.
	 */
	public void setTime(long endTime) {
		// Drops a pending tick so only one countdown runs.
		removeCallbacks(mTick);
		// Integer division drops the part second: 90500 ms left shows 00:01:30.
		mSeconds = Math.max(0, (endTime - System.currentTimeMillis()) / 1000);
		showTime();
		if (mSeconds > 0) {
			postDelayed(mTick, 1000);
		}
	}

	private void showTime() {
		// Hours are not wrapped: 100 hours shows as 100:00:00.
		setText(String.format("%02d:%02d:%02d", mSeconds / 3600, mSeconds / 60 % 60, mSeconds % 60));
	}
}
