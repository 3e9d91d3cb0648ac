package com.norvirel.app.ui.uisupport;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvirel.app.base.CarApp;

/**
 * Small helpers of the screens: toasts, the soft keyboard, the network state and input rules.
 */
public class UiUtil {

	/**
	 * Uses the application context, so callers need no activity.
	 */
	public static void sToast(String msg) {
		Toast.makeText(CarApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void closeKeyboard(Activity activity) {
		// A null activity or no focused view leaves nothing to hide.
		View focus = activity == null ? null : activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean isNetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) CarApp.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A password is 6 to 12 letters or digits. */
	public static boolean checkPassword(String pwd) {
		// matches() tests the whole string and only ASCII letters and digits. "abc12" is too
		// short, and 13 characters are too many.
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,12}");
	}

	/** A name is 2 to 10 characters long. */
	public static boolean checkName(String name) {
		// length() counts UTF-16 units.
		return name != null && name.length() >= 2 && name.length() <= 10;
	}
}
