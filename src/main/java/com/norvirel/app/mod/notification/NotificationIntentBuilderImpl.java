/*
 * Maps a notification mode to a PendingIntent that opens WelcomeActivity, handling only mode 67333
 * and returning null for any other mode.
 */
package com.norvirel.app.mod.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvirel.app.ui.activity.WelcomeActivity;

public class NotificationIntentBuilderImpl implements INotificationIntentBuilder{

	@Override
	public PendingIntent buildIntent(int notifiyMode, Context context) {
		
		Intent intent;
		PendingIntent pendingIntent = null;

		switch (notifiyMode) {

		case 67333:

			intent = new Intent(context, WelcomeActivity.class);
			intent.putExtra(PushDefine.PUSH_PARAM_TYPE, -1);

			// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent
			// and replace its extras with these.
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}

		return pendingIntent;
	}
	
}
