package com.norvirel.app.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvirel.app.base.utils.AppContext;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.dirmanager.DirManager;
import com.norvirel.app.mod.dirmanager.DirType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. WelcomeActivity calls initApp once at start.
 */
public class CarApp extends Application {
	/**
	 * Set in onCreate; null until the framework creates the application, so getAppContext fails if
	 * called earlier.
	 */
	private static CarApp sInstance;

	/** Set by initApp when the app folders can't be made on external storage. */
	public boolean mInitFSFailed;

	private Handler mMainThreadHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Bound to the main looper, so jobs posted from worker threads run on the UI thread.
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static CarApp getInstance() {
		return sInstance;
	}

	public static Context getAppContext() {
		return sInstance.getApplicationContext();
	}

	public Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	/**
	 * Makes the app folders, loads the saved settings and user, reads the screen size and sets up
	 * the image loader.
	 */
	public void initApp(Context context) {
		Context appContext = context.getApplicationContext();
		// A false from DirManager.init only sets the flag; settings and the image loader are still
		// set up.
		mInitFSFailed = !DirManager.init();
		PrefsConfig.loadFromPref(appContext);
		AppContext.WIDTH = appContext.getResources().getDisplayMetrics().widthPixels;

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(appContext)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build());
		// Without the folders the image loader keeps its own default disk cache instead of the
		// CACHE folder.
		if (!mInitFSFailed) {
			builder.diskCache(new UnlimitedDiskCache(DirManager.getDir(DirType.CACHE)));
		}
		ImageLoader.getInstance().init(builder.build());
	}
}
