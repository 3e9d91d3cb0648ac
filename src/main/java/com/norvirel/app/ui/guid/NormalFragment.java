package com.norvirel.app.ui.guid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * A guide page: a full-screen image named by the "guide_res_id" argument.
 */
public class NormalFragment extends Fragment {
	private int mImageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing argument leaves the id at 0.
			mImageId = bundle.getInt("guide_res_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// If memory runs out, the page stays blank instead of crashing.
		try {
			imageView.setImageBitmap(decodeBitmapByResolution(getResources(), mImageId));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return imageView;
	}

	/**
	 * Decodes the image scaled down by a power of two to no less than the screen width, so large
	 * guide art does not use more memory than the screen shows; null when it can't be decoded.
	 */
	public static Bitmap decodeBitmapByResolution(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int screenWidth = res.getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// Halves while the result stays at least screen wide. Width 2160 on a 1080 screen gives 2,
		// since 2160/4 = 540 is too small. The screenWidth check stops an endless loop on a zero
		// width.
		while (screenWidth > 0 && options.outWidth / (sampleSize * 2) >= screenWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NormalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NormalFragment");
	}
}
