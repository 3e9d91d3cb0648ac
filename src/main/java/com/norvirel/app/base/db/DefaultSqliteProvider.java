/*
 * Android SQLite helper that opens one writable database file and, when that file is first
 * created, builds six tables for word, photo, audio, video and location records and city codes.
 * The constructor calls getWritableDatabase, so any first-time onCreate runs during construction.
 * Callers then share that single handle through getDataBase until closeDb releases it. After
 * closeDb the field is null, so getDataBase returns null from then on.
 */
package com.norvirel.app.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirel.app.base.log.FrameLog;

import java.util.ArrayList;
import java.util.List;

public class DefaultSqliteProvider extends SQLiteOpenHelper implements SqliteProvider{
	private static final String TAG = "DefaultSqliteProvider";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases already
	 * stored at a lower version.
	 */
	private static final int VERSION = 1;  //版本
	private SQLiteDatabase mDatabase;  //数据库操作对象
	/**
	 * Protected, so instances come only from subclasses or this package; the database is opened
	 * eagerly here rather than on first use.
	 */
	protected DefaultSqliteProvider(Context context) {
		super(context,"GeoTravelDB.db", null, VERSION);
		mDatabase = getWritableDatabase();
	}
	
	public SQLiteDatabase getDataBase(){
		return mDatabase;
	}
	
	/**
	 * Closes only a handle that is still open and then clears the field, so a second call does
	 * nothing; any error is printed and not rethrown.
	 */
	public void closeDb() {
		try {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
				mDatabase = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one CREATE TABLE statement per table; each has an autoincrement _id and three spare
	 * TEXT columns expend1 to expend3. For example, the first yields "CREATE TABLE Word_Record (
	 * _id integer primary key autoincrement, title TEXT , ... expend3 TEXT )".
	 */
	private List<String> getCreateSqlList() {
		List<String> sqls = new ArrayList<String>();
		// word sql
		StringBuilder sql_w = new StringBuilder();
		sql_w.append("CREATE TABLE ");
		sql_w.append("Word_Record");
		sql_w.append(" ( ");
		sql_w.append("_id").append(" integer primary key autoincrement, ");
		sql_w.append("title").append(" TEXT , ");
		sql_w.append("content").append(" TEXT , ");
		sql_w.append("time").append(" TEXT , ");
		sql_w.append("lat").append(" TEXT , ");
		sql_w.append("lng").append(" TEXT , ");
		sql_w.append("expend1").append(" TEXT , ");
		sql_w.append("expend2").append(" TEXT , ");
		sql_w.append("expend3").append(" TEXT )");
		// photo sql
		StringBuilder sql_p = new StringBuilder();
		sql_p.append("CREATE TABLE ");
		sql_p.append("Photo_Record");
		sql_p.append(" ( ");
		sql_p.append("_id").append(" integer primary key autoincrement, ");
		sql_p.append("title").append(" TEXT , ");
		sql_p.append("file").append(" TEXT , ");
		// The declared type contains INT, so SQLite gives this column integer affinity while the
		// other columns hold text.
		sql_p.append("size").append(" Integer , ");
		sql_p.append("time").append(" TEXT , ");
		sql_p.append("lat").append(" TEXT , ");
		sql_p.append("lng").append(" TEXT , ");
		sql_p.append("expend1").append(" TEXT , ");
		sql_p.append("expend2").append(" TEXT , ");
		sql_p.append("expend3").append(" TEXT )");
		// audio sql
		StringBuilder sql_a = new StringBuilder();
		sql_a.append("CREATE TABLE ");
		sql_a.append("Audio_Record");
		sql_a.append(" ( ");
		sql_a.append("_id").append(" integer primary key autoincrement, ");
		sql_a.append("title").append(" TEXT , ");
		sql_a.append("file").append(" TEXT , ");
		sql_a.append("size").append(" Integer , ");
		sql_a.append("time").append(" TEXT , ");
		sql_a.append("lat").append(" TEXT , ");
		sql_a.append("lng").append(" TEXT , ");
		sql_a.append("expend1").append(" TEXT , ");
		sql_a.append("expend2").append(" TEXT , ");
		sql_a.append("expend3").append(" TEXT )");
		// vedio sql
		StringBuilder sql_v = new StringBuilder();
		sql_v.append("CREATE TABLE ");
		sql_v.append("Vedio_Record");
		sql_v.append(" ( ");
		sql_v.append("_id").append(" integer primary key autoincrement, ");
		sql_v.append("title").append(" TEXT , ");
		sql_v.append("file").append(" TEXT , ");
		sql_v.append("size").append(" Integer , ");
		sql_v.append("time").append(" TEXT , ");
		sql_v.append("lat").append(" TEXT , ");
		sql_v.append("lng").append(" TEXT , ");
		sql_v.append("expend1").append(" TEXT , ");
		sql_v.append("expend2").append(" TEXT , ");
		sql_v.append("expend3").append(" TEXT )");
		// location sql
		StringBuilder sql_l = new StringBuilder();
		sql_l.append("CREATE TABLE ");
		sql_l.append("Location_Record");
		sql_l.append(" ( ");
		sql_l.append("_id").append(" integer primary key autoincrement, ");
		sql_l.append("lat").append(" TEXT , ");
		sql_l.append("lng").append(" TEXT , ");
		sql_l.append("time").append(" TEXT , ");
		sql_l.append("expend1").append(" TEXT , ");
		sql_l.append("expend2").append(" TEXT , ");
		sql_l.append("expend3").append(" TEXT )");
		// city sql
		StringBuilder sql_city = new StringBuilder();
		sql_city.append("CREATE TABLE ");
		sql_city.append("City_Code");
		sql_city.append(" ( ");
		sql_city.append("_id").append(" integer primary key autoincrement, ");
		sql_city.append("name").append(" TEXT , ");
		sql_city.append("code").append(" TEXT , ");
		sql_city.append("firstletter").append(" TEXT , ");
		sql_city.append("pcode").append(" TEXT , ");
		sql_city.append("expend1").append(" TEXT , ");
		sql_city.append("expend2").append(" TEXT , ");
		sql_city.append("expend3").append(" TEXT )");
		// return
		sqls.add(sql_w.toString());
		sqls.add(sql_p.toString());
		sqls.add(sql_a.toString());
		sqls.add(sql_v.toString());
		sqls.add(sql_l.toString());
		sqls.add(sql_city.toString());
		return sqls;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		List<String> sqls = getCreateSqlList();
		if (sqls != null && sqls.size() > 0) {
			for (String sql : sqls) {
				try {
					FrameLog.d(TAG, sql);
					// A statement that throws is skipped, so the remaining tables are still
					// attempted.
					db.execSQL(sql); 
				} catch (Throwable ignored) {
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
