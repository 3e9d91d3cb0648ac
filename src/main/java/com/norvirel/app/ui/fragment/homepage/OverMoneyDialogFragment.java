/*
 * Builds a two-button confirm dialog whose title and message come from "key_overmoney_title" and
 * "key_overmoney_content". Both buttons dismiss it; only OK posts event 12841 on the EventBus, and
 * cancel posts nothing.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.mod.eventbus.EventBus;

/**
 * Asks to confirm a cut above half the price ("key_overmoney_title", "key_overmoney_content");
 * confirming posts event 12841 so the bid is submitted again.
 */
public class OverMoneyDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View layout = View.inflate(getActivity(), R.layout.over_money_dialog, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			((TextView) layout.findViewById(R.id.tv_tip_title)).setText(bundle.getString("key_overmoney_title"));
			((TextView) layout.findViewById(R.id.tv_tip_msg)).setText(bundle.getString("key_overmoney_content"));
		}
		layout.findViewById(R.id.tv_ok).setOnClickListener(this);
		layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
		dialog.setContentView(layout);
		// Unlike the offline dialog, cancelable is left at its default, so back closes it without
		// posting the event.
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the dialog goes away whichever button was hit.
		dismiss();
		if (v.getId() == R.id.tv_ok) {
			EventBus.getDefault().post(new EventItem(12841));
		}
	}
}
