/*
 * Contract for handing out and closing a shared SQLite database handle.
 */
package com.norvirel.app.base.db;

import android.database.sqlite.SQLiteDatabase;

public interface SqliteProvider {
	SQLiteDatabase getDataBase();
	void closeDb();
}
