/*
 * Builds a dialog that cannot be dismissed, showing the "key_offline" argument as its message. Its
 * single button marks the user logged out in PrefsConfig, saves that, and replaces the current
 * activity with EntryActivity.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.ui.activity.EntryActivity;

/**
 * Tells that the session went offline (the server's message in "key_offline"); its button ends
 * the session and opens the login screen.
 */
public class CommDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View layout = View.inflate(getActivity(), R.layout.offline_dialog, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			((TextView) layout.findViewById(R.id.tv_tip_msg)).setText(bundle.getString("key_offline"));
		}
		layout.findViewById(R.id.tv_ok).setOnClickListener(this);
		dialog.setContentView(layout);
		// Neither an outside touch nor back closes it, so the button is the only way out and the
		// logout always runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Kept in a local so that the same activity starts the login screen and is then finished,
		// which removes the current screen from the task.
		Activity activity = getActivity();
		PrefsConfig.login_status = false;
		PrefsConfig.saveToPref(activity);
		dismiss();
		startActivity(new Intent(activity, EntryActivity.class));
		activity.finish();
	}
}
