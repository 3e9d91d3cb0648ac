/*
 * Startup screen and router. On the first launch in a process it shows a full-screen splash,
 * starts push, and runs app setup on a worker thread after a two-second pause. It then opens the
 * no-SD-card screen, exits, or routes to the guide, main or login screen. The static isInited flag
 * makes later launches in the same process skip the splash and go straight to routing.
 */
package com.norvirel.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.utils.CarThreadPool;
import com.norvirel.app.base.utils.PrefsConfig;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/** 
 * @name WelcomeActivity 
 * @description 欢迎界面
 */
public class WelcomeActivity extends Activity {
	private static String TAG = "EntryActivity";
	
	/**
	 * Static, so it lasts as long as the process; msgSucc sets it after the first successful
	 * routing.
	 */
	public static boolean isInited = false;
	
	private ImageView welcomeView;
	private Intent mIntent;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);

        AnalyticsConfig.enableEncrypt(true);
        
    	// Clearing the window background leaves only the splash image to draw; the title request
    	// that follows must come before setContentView.
    	getWindow().setBackgroundDrawable(null);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(!isInited){
			welcomeView = new ImageView(this);
			welcomeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome));
			welcomeView.setScaleType(ImageView.ScaleType.FIT_XY);
			setContentView(welcomeView);
			
			PushManager.getInstance().initialize(CarApp.getAppContext());
			
			doInit();
		}else{
			
			msgSucc();
		}

	}
	


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void doInit(){
		CarThreadPool.runThread(CarThreadPool.JobType.NORMAL, new Runnable() {
			
			@Override
			public void run() {
				try{
					// The pause keeps the splash on screen for at least two seconds before setup
					// begins.
					Thread.sleep(2000);
					CarApp.getInstance().initApp(WelcomeActivity.this);
					// initApp reports a storage setup failure through mInitFSFailed instead of
					// throwing, so that case is checked here.
					if(CarApp.getInstance().mInitFSFailed){
						msgNoSdCard();
					}else{
						msgSucc();
					}
				}catch(Throwable e){
					msgExit();
				}
			}
		});
	}
	
	/**
	 * Can run on the worker thread from doInit or on the main thread from onCreate, so the screen
	 * change is always posted to the main-thread handler.
	 */
	private void msgSucc(){
		//首次启动显示引导页，已登录跳转主页，否则显示登录、注册页面
		if (needShowGuide()) {
            mIntent = new Intent(this, GuideActivity.class);
        } else {
            
            if (PrefsConfig.login_status) {
            	mIntent = new Intent(this, MainActivity.class);
            }else{ 
            	mIntent = new Intent(this, EntryActivity.class);  
            }
        }
        transmitActivityParams(mIntent);
		// The posted runnable reads the mIntent field, which is set above before the post.
		CarApp.getInstance().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				switchScene(mIntent);
			}
		});
		isInited = true;
	}

	private boolean needShowGuide(){
		// True only once: on the first launch in a process when the guide has not been shown. The
		// flag is saved before returning, so the guide does not appear again even if the user
		// leaves it early.
		if(!isInited && !PrefsConfig.has_show_guide){
			PrefsConfig.has_show_guide = true;
			PrefsConfig.saveToPref(this);
			return PrefsConfig.has_show_guide;
		}else{
			return false;
		}
	}

    private void transmitActivityParams(Intent newIntent) {
		Intent intent = getIntent();
		// Copies the launching intent's extras onto the next screen's intent, so they reach the
		// guide, main or login screen.
		newIntent.putExtras(intent);
	}
	
	private void msgNoSdCard(){
		CarApp.getInstance().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, NoSdcardActivity.class));
				finish();
			}
		});
	}
	
	private void msgExit(){
		CarApp.getInstance().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
		    	//退出应用
				finish();
			}
		});
	}
	
	/**
	 * Description:启动新Activity
	 * @param intent
	 */
	private void switchScene(Intent intent) {
		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// return here.
		startActivity(intent);
		  finish();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);

	}

}
