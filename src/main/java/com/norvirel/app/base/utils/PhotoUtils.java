package com.norvirel.app.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.net.URISyntaxException;

/**
 * Picking and cropping the avatar picture.
 */
public class PhotoUtils {
	/** Request code of the crop; the fragments handle it as RESULT_REQUEST_CODE. */
	private static final int CROP_REQUEST_CODE = 2;

	/** File path of a picture picked from the gallery, or null. */
	public static String getPath(Context context, Uri uri) {
		try {
			return FileUtils.getPath(context, uri);
		} catch (URISyntaxException e) {
			// A malformed file Uri is reported as no path, the same as a missing one.
			return null;
		}
	}

	/** Asks the system crop screen for a square picture of outputX by outputY. */
	public static void startPhotoZoom(Fragment fragment, Uri uri, int outputX, int outputY) {
		// The system crop action; its result comes back with CROP_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect keeps the crop square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// return-data puts the cropped bitmap in the result extras under "data", which
		// setImageToView reads.
		intent.putExtra("return-data", true);
		fragment.startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/** The cropped picture returned by the crop screen, or null. */
	public static Bitmap setImageToView(Intent data) {
		// No extras means the crop screen returned no picture.
		Bundle extras = data.getExtras();
		if (extras == null) {
			return null;
		}
		return extras.getParcelable("data");
	}
}
