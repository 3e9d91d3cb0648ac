package com.norvirel.app.mod.dirmanager;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Makes the app's folders on external storage, one per DirType, and answers the folder of a type.
 */
public class DirManager {
	private static final String APP_DIR_NAME = "CarConsultant";

	/**
	 * Volatile and only ever replaced whole, so readers see either the old list or a complete new
	 * one.
	 */
	private static volatile List<DirMap> sDirs = new ArrayList<DirMap>();

	/**
	 * Makes every folder under the app folder, which APP_BASE names. Returns false when external
	 * storage is not mounted or a folder can't be made.
	 */
	public static boolean init() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File base = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
		List<DirMap> dirs = new ArrayList<DirMap>();
		for (DirType type : DirType.values()) {
			// Locale.US keeps the folder name the same whatever the device language; a type
			// FOO_BAR gets the folder foo_bar.
			File dir = type == DirType.APP_BASE ? base
					: new File(base, type.name().toLowerCase(Locale.US));
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			dirs.add(new DirMap(type, dir));
		}
		// Published only after every folder exists; a failure part way leaves the previous list in
		// place.
		sDirs = dirs;
		return true;
	}

	/** The folder of the given type, or null before a successful init. */
	public static File getDir(DirType type) {
		for (DirMap map : sDirs) {
			if (map.mType == type) {
				return map.mFile;
			}
		}
		return null;
	}
}
