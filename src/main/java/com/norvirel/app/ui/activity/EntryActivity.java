/*
 * Login screen: it checks the phone number and password, logs in through DataFetchManager, saves
 * the returned user and moves on to MainActivity. While the screen is open it asks the server for
 * update information and shows an update dialog or an offline dialog. The register and
 * forgot-password pages are added as fragments over the main_frame container, each with its own
 * back-stack entry. The activity joins EventBus in onCreate and leaves it in onDestroy, so it can
 * refill the phone field when an event arrives.
 */
package com.norvirel.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.DownloadItem;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.RegularUtils;
import com.norvirel.app.base.utils.SysUtils;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.fragment.entry.EntryBaseFragment;
import com.norvirel.app.ui.fragment.entry.ForgetPasswdFragment;
import com.norvirel.app.ui.fragment.entry.VerifyFragment;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.fragment.homepage.UpdateDialogFragment;
import com.norvirel.app.ui.uisupport.UiUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @name EntryActivity
 * @description Login or Register normal user
 */
public class EntryActivity extends FragmentActivity implements View.OnClickListener{
	private final static String TAG = "EntryActivity";

	private TextView mTvLogin;
	private TextView mTvRegister;
	private TextView mTvProtocol;
	private TextView mTvFindPwd;

	private EditText mEtPhone;
	private EditText mEtPwd;
	/**
	 * Shared by doLogin and entrySubFragment; set in onCreate before any click can reach those
	 * methods.
	 */
	private FragmentManager fragmentManager;
	private ImageView mIvBgLayer;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_layout);
        FrameLog.d(TAG, "onCreate");
        fragmentManager = getSupportFragmentManager();
        mIvBgLayer = (ImageView)findViewById(R.id.iv_bg);
        mEtPhone = (EditText)findViewById(R.id.et_phonenum);
        mEtPwd = (EditText)findViewById(R.id.et_pwd);
        mTvLogin = (TextView)findViewById(R.id.tv_login);
        mTvRegister = (TextView)findViewById(R.id.tv_register);
        mTvProtocol = (TextView)findViewById(R.id.tv_protocol);

        mTvFindPwd = (TextView)findViewById(R.id.tv_forget_pwd);
        mTvFindPwd.setOnClickListener(this);

        mIvBgLayer.setOnClickListener(this);
        mTvProtocol.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        mTvLogin.setOnClickListener(this);

        // Fills in the last saved phone number and puts the cursor after its last character, so
        // only the password needs typing.
        mEtPhone.setText(PrefsConfig.u_phonenum);
        mEtPhone.setSelection(PrefsConfig.u_phonenum.length());

        // Must be set here because entrySubFragment makes this container visible before it adds
        // the first sub-page.
        mFrameViews = (ViewGroup)findViewById(R.id.main_frame);
        // Registered for the activity's whole life; the matching unregister in onDestroy stops the
        // bus from keeping a destroyed activity.
        EventBus.getDefault().register(this);
        checkForUpdate();
	}

    /**
     * Description: 更新数据封装 ，获取网络数据
     */
	private void checkForUpdate() {
        DataFetchManager.getInstance().fetchUpdateInfo(new FetchListener() {

            @Override
            public void onPreFetch() {
            }

            @Override
            public void onPostFetch(int status, Object... result) {
                // On success result[0] holds a DownloadItem, and on failure it holds the message
                // with the error code in result[1].
                if (status == STATUS_OK) {
                    try{
	        			DownloadItem item = (DownloadItem) result[0];
	        			int versionCode = SysUtils.getAppVersionCode(CarApp.getAppContext());

	        			// A version code of -1 from SysUtils means no comparison is made. For
	        			// example, installed version 5 and server version 6 shows the dialog,
	        			// while 6 against 6 shows nothing.
	        			if(versionCode != -1 && item.version > versionCode){
	        				UpdateDialogFragment updateDialog = new UpdateDialogFragment();
		        			Bundle bundle = new Bundle();
		        	        bundle.putSerializable("key_update_download", item);
		        	        updateDialog.setArguments(bundle);
		        	        updateDialog.show(getSupportFragmentManager(), "UpdateDialog");
	        			}
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                } else if (status == STATUS_FAIL) {
                	String errMsg = (String) result[0];
                    int errCode = (Integer) result[1];
                    // Only the offline code gets a dialog here; any other failed update check is
                    // silently ignored.
                    if (errCode == STATUS_OFFLINE) {
						//显示离线对话框
                    	CommDialogFragment offDialog = new CommDialogFragment();
			   			Bundle bundle = new Bundle();
			   	        bundle.putString("key_offline", errMsg);
			   	        offDialog.setArguments(bundle);
			   	        offDialog.show(getSupportFragmentManager(), "OfflineDialog");
					}
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		FrameLog.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FrameLog.d(TAG, "onSaveInstanceState");
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, including the background image and the protocol text, which reach
		// the default branch and so only hide the keyboard.
		UiUtil.closeKeyboard(this);
		switch (v.getId()) {
		//登录
		case R.id.tv_login:
			//断网提示
			if(!UiUtil.isNetAvailable()){
				UiUtil.sToast(getString(R.string.network_unavailable));
				break;
			}
			String phoneNum = mEtPhone.getText().toString().trim();
			String pwd = mEtPwd.getText().toString().trim();
			if(inputVerify(phoneNum, pwd)){
				doLogin(phoneNum, pwd);
			}
			break;
		//注册
		case R.id.tv_register:
			entrySubFragment(new VerifyFragment());
			break;
		//忘记密码
		case R.id.tv_forget_pwd:
			Fragment forget = new ForgetPasswdFragment();
			entrySubFragment(forget);
			break;
			
		default:
			break;
		}
	}


	/**
	 * Description:执行登录操作
	 * @param phoneNum 手机号
	 * @param pwd	密码
	 */
	private void doLogin(String phoneNum, String pwd) {
		DataFetchManager.getInstance().fetchLogin(phoneNum, pwd, new FetchListener() {

			@Override
			public void onPreFetch() {
			}

			@Override
			public void onPostFetch(int status, Object... result) {
				// On success the user is saved before leaving, so later screens can read it from
				// PrefsConfig.
				if(status == STATUS_OK){
					User user = (User) result[0];
					PrefsConfig.saveUser(user);
					doDisappear();
				}else if(status == STATUS_FAIL){
					String errMsg = (String) result[0];
					int errCode = (Integer) result[1];
					// Offline errors get a dialog and other failures a toast of the server
					// message; any status other than OK or FAIL gets a fixed network-error toast.
					if (errCode == STATUS_OFFLINE) {
						CommDialogFragment offDialog = new CommDialogFragment();
			   			Bundle bundle = new Bundle();
			   	        bundle.putString("key_offline", errMsg);
			   	        offDialog.setArguments(bundle);
			   	        offDialog.show(fragmentManager, "OfflineDialog");
                   } else {
                	   UiUtil.sToast(errMsg);
                   }
				}else {
					UiUtil.sToast("网络错误，数据获取失败");
				}
			}
		});
		
	}

	/**
	 * Description:输入验证 
	 * @param phoneNum 手机号
	 * @param pwd	密码
	 */
	private boolean inputVerify(String phoneNum, String pwd) {
		//验证手机号
		if(!RegularUtils.checkPhone(phoneNum)){
			UiUtil.sToast("手机号不正确");
			return false;
		}
		// 验证密码
		if (!UiUtil.checkPassword(pwd)) {
			UiUtil.sToast("请输入6-12位的密码");
			return false;
		}
		return true;
	}

	/**
	 * Description:跳转下一站
	 */
	private void doDisappear() {
		//切换到主界面
		Intent intent = new Intent(this, MainActivity.class); 
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
	}


	/**  添加Fragment */
	private ViewGroup mFrameViews = null;
	/**
	 * Description:占位页面切换
	 * 
	 * @param toFragment
	 */
	public void entrySubFragment(Fragment toFragment) {
		// Only EntryBaseFragment subclasses are accepted; null or any other fragment is dropped
		// without effect.
		if (toFragment == null || !(toFragment instanceof EntryBaseFragment)) {
			return;
		}
		// The simple class name, for example "VerifyFragment", serves as both the fragment tag and
		// the back-stack name, so Back removes that page again.
		String tag = toFragment.getClass().getSimpleName().toString();
		FrameLog.d(TAG, "jumpTo:" + tag);
		mFrameViews.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_right, R.anim.slide_in_from_right, R.anim.slide_out_from_right); 
		transaction.add(R.id.main_frame, toFragment, tag);
		transaction.addToBackStack(tag);
		//Activity保存状态后提交也不会崩溃
		transaction.commitAllowingStateLoss();
	}

	public void onEventMainThread(EventItem event) {
		FrameLog.d(TAG, event.toString());
		switch (event.eventId) {

		// The only event id acted on; it refills the phone field from the saved value and shows a
		// toast saying the application succeeded and is waiting for review.
		case 12835:
			mEtPhone.setText(PrefsConfig.u_phonenum);
			mEtPhone.setSelection(PrefsConfig.u_phonenum.length());
			UiUtil.sToast("申请成功，请耐心等待审核通过");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		FrameLog.d(TAG, "onDestroy");
	}

}
