/*
 * Dialog that shows a customer inquiry with its car image, the customer name followed by the sex
 * field, the car series and a success or failure message chosen by a boolean argument. onCreate
 * reads the Inquiry and flag from the arguments before onCreateDialog uses them, and the OK button
 * dismisses it.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Inquiry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class GrabDealDialog extends DialogFragment implements View.OnClickListener{
	private ImageView mIvCarPic;
	private TextView mTvName;
	private TextView mTvcarseriesName;
	private TextView mTvMsg;
	private TextView mTvGrabOK;
	private Inquiry mInquiry;

	/**
	 * Chooses between the success and failure message; it stays false when no arguments are given.
	 */
	private boolean isSucc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mInquiry = (Inquiry) bundle.getSerializable("key_grab_deal");
			isSucc = bundle.getBoolean("key_grab_deal_status");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				android.content.Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.grab_deal_dialog,null,false);
		mIvCarPic = (ImageView) mView.findViewById(R.id.iv_car_pic);
		mTvName = (TextView) mView.findViewById(R.id.tv_name);
		mTvcarseriesName = (TextView) mView.findViewById(R.id.tv_carseries_ame);
		mTvMsg = (TextView) mView.findViewById(R.id.tv_grab_msg);
		// Dereferences mInquiry without a check, so the "key_grab_deal" argument must be supplied.
		mTvName.setText(mInquiry.name + mInquiry.sex);
		mTvcarseriesName.setText(mInquiry.carseriesName);
		if (isSucc) {
			mTvMsg.setText(getString(R.string.grab_deal_suc));
		} else {
			mTvMsg.setText(getString(R.string.grab_deal_fail));
		}
		ImageLoader.getInstance().displayImage(
				"http://www.carimages.example/"+mInquiry.imgUrl, mIvCarPic);
		mTvGrabOK = (TextView) mView.findViewById(R.id.tv_grab_ok);
		mTvGrabOK.setOnClickListener(this);
		dialog.setContentView(mView);
		// Tapping outside or pressing back also closes the dialog, besides the OK button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_grab_ok:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("GrabDealDialog");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GrabDealDialog");
	}

}
