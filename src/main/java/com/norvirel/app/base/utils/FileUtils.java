package com.norvirel.app.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.mod.dirmanager.DirManager;
import com.norvirel.app.mod.dirmanager.DirType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Files of the app: pictures in the PICTURE folder and paths of picked files.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/** Path of the picture called name in the app's picture folder. */
	public static String getPicPath(String name) {
		// Adds .jpg to name, e.g. "avatar" gives the PICTURE folder's avatar.jpg.
		return new File(DirManager.getDir(DirType.PICTURE), name + ".jpg").getAbsolutePath();
	}

	/** File Uri of the picture called name, for a camera to write to. */
	public static Uri getOutputPicUri(String name) {
		return Uri.fromFile(new File(getPicPath(name)));
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void saveBitmapToFile(String path, Bitmap bmp) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// A failed write is only logged; the caller gets no signal.
			FrameLog.e(TAG, "save bitmap failed: " + path);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * File path of a content or file Uri; null when it can't be found.
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
		// The scheme check ignores case, so "CONTENT" and "content" both match.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// A null cursor means the provider could not answer, so there is no path.
			if (cursor == null) {
				return null;
			}
			try {
				// With no rows, the cursor is still closed and null is returned below.
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// java.net.URI turns the file Uri into a path and decodes escapes, e.g. %20 becomes a
			// space.
			return new File(new URI(uri.toString())).getPath();
		}
		return null;
	}
}
