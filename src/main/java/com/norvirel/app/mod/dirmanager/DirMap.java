/*
 * Couples a DirType with its File; both fields are public and can be reassigned.
 */
package com.norvirel.app.mod.dirmanager;

import java.io.File;

class DirMap{
	public DirMap(DirType type, File file) {
		mType = type;
		mFile = file;
	}

	public DirType mType;

	public File mFile;
}
