/*
 * Runs the phone-verification step of the entry flow. The user requests an SMS code for a phone
 * number, and a 60-second countdown on the request button blocks repeat requests until it runs out
 * or the request fails. The next-step button validates the phone, code and password, sends them to
 * the server, stores the returned account values in PrefsConfig and opens RegisterFragment.
 * mPhoneNum links the two steps: it holds the number the last code was requested for, and the next
 * step is refused unless the typed number still matches it. The EventBus registration lets another
 * screen close this one.
 */
package com.norvirel.app.ui.fragment.entry;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.RegularUtils;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.activity.EntryActivity;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.uisupport.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class VerifyFragment extends EntryBaseFragment {

	/**
	 * The message code the countdown posts to itself; mHandler ignores any other code.
	 */
	private final static int MSG_REFRESH_TIME = 17;

	/**
	 * Seconds left on the resend countdown. Each tick lowers it by one, and it is set back to 60
	 * once it reaches zero. A failed code request forces it to 0 so that the next tick ends the
	 * countdown early.
	 */
	private int mSecond = 60;

	// 获取验证码按钮和下一步按钮
	private TextView mTvGetVerify, mTvNextStep;
        
	// 输入手机号
	private EditText mEtPhoneNum;

	// 输入验证码
	private EditText mEtVerify;
        
	/**
	 * Password input; its trimmed text must pass UiUtil.checkPassword before the next step is
	 * sent.
	 */
	private EditText mEtPasswd;

	/**
	 * The phone number from the last tap on the request button. It stays null until the first tap.
	 * checkInput compares the typed number against it, so editing the number after requesting a
	 * code blocks the next step.
	 */
	private String mPhoneNum;

	public VerifyFragment() {
		super();
	}

	// 实现handler 用来计时刷新相应的控件状态
	private Handler mHandler = new Handler() {

		// Each tick shows mSecond on the request button, lowers it and posts itself again one
		// second later. Starting from 60, the button shows 60 down to 1 over about a minute. The
		// tick that finds 0 restores the button's text, background and clickability and resets the
		// counter. The Handler uses the looper of the thread that builds the fragment.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_TIME:
				try {
					if (mSecond > 0) {
						mTvGetVerify.setText(getString(R.string.verify_time_update,mSecond) + "后重发");
						mSecond--;
						// 延时1秒重复发送该消息
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
					} else if (mSecond == 0) {
						mTvGetVerify.setClickable(true);
						mTvGetVerify.setText(getString(R.string.get_verify));
						mTvGetVerify.setBackgroundResource(R.drawable.selector_bg_login);
						mHandler.removeMessages(MSG_REFRESH_TIME);
						mSecond = 60;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Registration here is paired with the unregister call in onDestroy, so events reach the
	 * fragment from attach until destroy.
	 */
	@Override
    public void onAttach(Activity activity) {
        FrameLog.d("VerifyFragment", "onAttach() ");
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FrameLog.d("VerifyFragment", "onCreate() ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        FrameLog.d("VerifyFragment", "onStart() ");
        super.onStart();
    }

    @Override
    public void onResume() {
        FrameLog.d("VerifyFragment", "onStart() ");
        super.onResume();
        // Analytics page timing is paired: onPageStart here, onPageEnd in onPause.
        MobclickAgent.onPageStart("VerifyFragment");
    }

    @Override
    public void onPause() {
        FrameLog.d("VerifyFragment", "onPause() ");
        super.onPause();
        MobclickAgent.onPageEnd("VerifyFragment");
    }

    @Override
    public void onStop() {
        FrameLog.d("VerifyFragment", "onStop() ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        FrameLog.d("VerifyFragment", "onDestroyView() ");
        super.onDestroyView();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        FrameLog.d("VerifyFragment", "onCreateView() ");
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.verify_layout, null);
		mTvNextStep = (TextView) contentView.findViewById(R.id.tv_verify_next_step);
		mTvGetVerify = (TextView) contentView.findViewById(R.id.tv_get_verify);
		mEtPhoneNum = (EditText) contentView.findViewById(R.id.et_phonenum);
		mEtVerify = (EditText) contentView.findViewById(R.id.et_verifynum);
		mEtPasswd = (EditText) contentView.findViewById(R.id.et_passwd);

		mTvGetVerify.setOnClickListener(this);
		mTvNextStep.setOnClickListener(this);

		// The inflated form goes to the base class, and the view it returns is the one the
		// fragment shows.
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Every click first goes to the base class. With no network it is dropped with a toast. The
	 * trimmed number is stored in mPhoneNum before it is validated, so even a rejected number
	 * replaces the previous one.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (!UiUtil.isNetAvailable()) {
			UiUtil.sToast(getString(R.string.network_unavailable));
			return ;
		}
		
		UiUtil.closeKeyboard(getActivity());

		switch (v.getId()) {
		case R.id.tv_get_verify:
                    mPhoneNum = mEtPhoneNum.getText().toString().trim();
                    if (!RegularUtils.checkPhone(mPhoneNum)) {
                            UiUtil.sToast("手机号不正确");
                            break;
                    }
				doGetVerifyNum(mPhoneNum);
			break;
		case R.id.tv_verify_next_step:
			tryRegisterNextStep();
			break;
		default:
			break;
		}

	}

    /**
     * On success, result holds the phone number, user id and password as strings; these are saved
     * and the registration page opens. A failure result holds a message and an error code: the
     * offline code opens a dialog carrying the message, and any other code just shows the message.
     * Any other status shows a generic network error.
     */
    private void doRegisterNextStep(String phone, String verify, String pwd) {
        DataFetchManager.getInstance().fetchRegisterNextStep(phone, verify,
                pwd,
                new FetchListener() {

                    @Override
                    public void onPreFetch() {
                    }

                    @Override
                    public void onPostFetch(int status, Object... result) {

                        if (status == STATUS_OK) {
                            try {           

                                PrefsConfig.u_phonenum = (String)result[0];                                                               
                                PrefsConfig.u_id = (String)result[1];
                                PrefsConfig.u_passwd = (String)result[2];

                                // A failed cast above skips both this save and the navigation.
                                PrefsConfig.saveToPref(getActivity());
                                
                                jumpToRegisterPage();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status == STATUS_FAIL) {

                                String errMsg = (String) result[0];
                                Integer errCode = (Integer) result[1];
                                if (errCode == STATUS_OFFLINE) {
                                    CommDialogFragment offDialog = new CommDialogFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key_offline", errMsg);
                                    offDialog.setArguments(bundle);
                                    offDialog.show(getChildFragmentManager(),"OfflineDialog");
                                } else {
                                    sToast(errMsg);
                                }
                        } else {
                                sToast("网络错误，数据获取失败");
                        }
                    }
                });

    }

    /**
     * Reads all three fields trimmed and sends them only when checkInput accepts them.
     */
    private void tryRegisterNextStep() {

        String phone = mEtPhoneNum.getText().toString().trim();
        String verify = mEtVerify.getText().toString().trim();
        String pwd = mEtPasswd.getText().toString().trim();

        if (checkInput(phone,verify,pwd))
            doRegisterNextStep(phone,verify,pwd);
    }
    
    /**
     * Assumes the host activity is EntryActivity.
     */
    private void jumpToRegisterPage() {
        ((EntryActivity)getActivity()).entrySubFragment(new RegisterFragment());
    }

	/**
	 * onPreFetch locks the button and starts the countdown as soon as the request leaves. On a
	 * non-offline failure or a network error, mSecond is set to 0 so the next tick unlocks the
	 * button. The offline case leaves the countdown running.
	 */
	private void doGetVerifyNum(String phoneNum) {

		DataFetchManager.getInstance().fetchPhoneVerify(phoneNum,
				new FetchListener() {

					@Override
					public void onPreFetch() {
						// 按钮进入不可点击状态
						mTvGetVerify.setClickable(false);
						// 按钮切换背景
						mTvGetVerify.setBackgroundResource(R.drawable.shap_bg_verify_unable);
						// 开始更新时间
						mHandler.sendEmptyMessage(MSG_REFRESH_TIME);
						sToast(getString(R.string.verify_send_notice));
					}

					@Override
					public void onPostFetch(int status, Object... result) {
                                            if (status == STATUS_OK) {
                                                // the code goes to the phone by SMS; the server checks it at the next step
                                            } else if (status == STATUS_FAIL) {

                                                    String errMsg = (String) result[0];
                                                    Integer errCode = (Integer) result[1];
                                                    if (errCode == STATUS_OFFLINE) {
                                                        CommDialogFragment offDialog = new CommDialogFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("key_offline", errMsg);
                                                        offDialog.setArguments(bundle);
                                                        offDialog.show(getChildFragmentManager(),"OfflineDialog");
                                                    } else {
                                                        sToast(errMsg);
                                                        mSecond = 0;
                                                    }
                                            } else {
                                                    sToast("网络错误，数据获取失败");
                                                    mSecond = 0;
                                            }
					}
				});
	}
	
	/**
	 * Only the first failing check is reported, in this order: empty fields, phone format, match
	 * with mPhoneNum, then the password rule. For example, a well-formed number that differs from
	 * the one a code was sent to gets the mismatch message. So does any number entered before a
	 * code was requested, because equals(null) is false.
	 */
	private boolean checkInput(String phone, String verify, String pwd) {
	        boolean flag = false;
	        
	        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verify) || TextUtils.isEmpty(pwd))
	            sToast("输入不能为空");
	        else if (!RegularUtils.checkPhone(phone))
	            sToast("输入的手机号不正确");
	        else if (!phone.equals(mPhoneNum))
	            sToast("输入的手机号与验证码不匹配");
	        else if (!UiUtil.checkPassword(pwd))
	            sToast("密码只能为6-12位的字母或数字组合");
	        else flag = true;
	        
	        return flag;
	}

    @Override
    protected boolean getBackTvStatus() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }
    
    /**
     * Delivered through the EventBus registration; id 12835 closes this fragment, and every other
     * id is ignored.
     */
    public void onEventMainThread(EventItem event) {
        switch (event.eventId) {
        case 12835:    
            close();
            break;
        }
    }

    @Override
    public void onDestroy() {
        FrameLog.d("VerifyFragment", "onDestroy() ");
        super.onDestroy();
        // Removing queued ticks stops the countdown from touching views after the fragment is
        // destroyed.
        mHandler.removeMessages(MSG_REFRESH_TIME);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        FrameLog.d("VerifyFragment", "onDetach() ");
        super.onDetach();
  }

}
