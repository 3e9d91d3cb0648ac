/*
 * Mirrors the consultant's login state and profile in static fields backed by one private
 * SharedPreferences file. loadFromPref fills the fields from the file, other code changes the
 * fields directly, and saveToPref writes them all back. saveUser copies a User in and saves. Until
 * loadFromPref runs, the fields hold their initializers: false and empty strings.
 */
package com.norvirel.app.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.User;

/**
 * The logged-in consultant and the app's flags, kept in SharedPreferences; loaded by
 * CarApp.initApp.
 */
public class PrefsConfig {
	/**
	 * Load and save both use this one file name. Changing it leaves values saved earlier unread.
	 */
	private static final String PREFS_NAME = "car_config";

	public static boolean login_status;
	public static boolean has_show_guide;
	/** The push client id. */
	public static String u_cid = "";
	public static String u_id = "";
	public static String u_phonenum = "";
	public static String u_passwd = "";
	public static String u_name = "";
	public static String u_sex = "";
	public static String u_city = "";
	public static String u_job = "";
	public static String u_imageUrl = "";
	public static String u_brandName = "";
	public static String u_dealer = "";
	public static String u_dealerId = "";
	public static String u_dealerType = "";

	public static void loadFromPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Missing keys fall back to false or the empty string, so a fresh install reads as logged
		// out with an empty profile.
		login_status = sp.getBoolean("login_status", false);
		has_show_guide = sp.getBoolean("has_show_guide", false);
		u_cid = sp.getString("u_cid", "");
		u_id = sp.getString("u_id", "");
		u_phonenum = sp.getString("u_phonenum", "");
		u_passwd = sp.getString("u_passwd", "");
		u_name = sp.getString("u_name", "");
		u_sex = sp.getString("u_sex", "");
		u_city = sp.getString("u_city", "");
		u_job = sp.getString("u_job", "");
		u_imageUrl = sp.getString("u_imageUrl", "");
		u_brandName = sp.getString("u_brandName", "");
		u_dealer = sp.getString("u_dealer", "");
		u_dealerId = sp.getString("u_dealerId", "");
		u_dealerType = sp.getString("u_dealerType", "");
	}

	public static void saveToPref(Context context) {
		// commit writes to disk before returning, so calling this on the main thread blocks it for
		// the write. Every field is written, so a change made in memory and not saved is lost at
		// the next loadFromPref.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("login_status", login_status)
				.putBoolean("has_show_guide", has_show_guide)
				.putString("u_cid", u_cid)
				.putString("u_id", u_id)
				.putString("u_phonenum", u_phonenum)
				.putString("u_passwd", u_passwd)
				.putString("u_name", u_name)
				.putString("u_sex", u_sex)
				.putString("u_city", u_city)
				.putString("u_job", u_job)
				.putString("u_imageUrl", u_imageUrl)
				.putString("u_brandName", u_brandName)
				.putString("u_dealer", u_dealer)
				.putString("u_dealerId", u_dealerId)
				.putString("u_dealerType", u_dealerType)
				.commit();
	}

	/** Keeps the user who just logged in and marks the app logged in. */
	public static void saveUser(User user) {
		u_id = user.u_id;
		u_phonenum = user.u_phonenum;
		u_passwd = user.u_passwd;
		u_name = user.u_name;
		u_sex = user.u_sex;
		u_city = user.u_city;
		u_job = user.u_job;
		u_imageUrl = user.u_imageUrl;
		u_brandName = user.u_brandName;
		u_dealer = user.u_dealer;
		u_dealerId = user.u_dealerId;
		u_dealerType = user.u_dealerType;
		// The flag is set before the save so it goes out in the same commit. u_cid and
		// has_show_guide keep their current values. getAppContext needs CarApp.onCreate to have
		// run.
		login_status = true;
		saveToPref(CarApp.getAppContext());
	}
}
