/*
 * Drives a password reset screen. The user enters a phone number and requests an SMS code, then
 * submits the phone, the code and a new password. onClick checks the network and dispatches to
 * doGetVerifyNum or doFindBackPasswd, both of which go through DataFetchManager with FetchListener
 * callbacks. The phone used for the code request is kept in mPhoneNum, and checkInput requires the
 * submitted phone to equal it, so a code must be requested first. A Handler countdown on mSecond
 * keeps the resend button disabled while it runs, and a successful reset stores the returned user
 * in PrefsConfig and closes the fragment.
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
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.RegularUtils;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.activity.EntryActivity;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.uisupport.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswdFragment extends EntryBaseFragment {

    /**
     * The only message id the handler reacts to; each one is a single countdown tick.
     */
    private static final int MSG_REFRESH_TIME = 17;

    private EditText mEtPhoneNum;
    private EditText mEtVerify;
    private EditText mEtPasswd;

    private TextView mTvNextStep;
    private TextView mTvGetVerify;

    /** 已请求验证码的手机号 **/
    private String mPhoneNum;

    /**
     * Seconds left before a new code may be requested. It is reset to 60 when it reaches zero, and
     * the failure callbacks set it to 0 to end the countdown early.
     */
    private int mSecond = 60;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment, so ticks run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TIME:
                    // getString needs the fragment to be attached, so a tick arriving after detach
                    // would throw; the catch swallows that.
                    try {
                        // Trace: the first tick shows 60 and stores 59, and each later tick one
                        // second apart shows the next lower value. After 1 is shown, mSecond is 0,
                        // and the next tick takes the reset branch, about 60 seconds after the
                        // start.
                        if (mSecond > 0) {
                            String secondStr = getString(R.string.verify_time_update, mSecond);
                            mTvGetVerify.setText(secondStr + "后重发");
                            mSecond--;
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
                        } else if (mSecond == 0) {
                            mTvGetVerify.setClickable(true);
                            mTvGetVerify.setText(getString(R.string.get_verify));
                            mTvGetVerify.setBackgroundResource(R.drawable.selector_bg_login);
                            // Drops any queued duplicate tick, such as one left from a second
                            // start, before the counter is reset.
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

    @Override
    public void onAttach(Activity activity) {
        FrameLog.d("VerifyFragment", "onAttach() ");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        FrameLog.d("VerifyFragment", "onStart() ");
        super.onResume();
        MobclickAgent.onPageStart("VerifyFragment");
    }

    @Override
    public void onPause() {
        FrameLog.d("VerifyFragment", "onPause() ");
        super.onPause();
        MobclickAgent.onPageEnd("VerifyFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and passed to the base class as its container;
        // whatever the base returns is the view actually used.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.forget_passwd_layout, null);
        mTvNextStep = (TextView) contentView.findViewById(R.id.tv_verify_next_step);
        mTvGetVerify = (TextView) contentView.findViewById(R.id.tv_get_verify);
        mEtPhoneNum = (EditText) contentView.findViewById(R.id.et_phonenum);
        mEtVerify = (EditText) contentView.findViewById(R.id.et_verifynum);
        mEtPasswd = (EditText) contentView.findViewById(R.id.et_passwd);
        mTvGetVerify.setOnClickListener(this);
        mTvNextStep.setOnClickListener(this);
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a network only a toast appears: the keyboard stays open and neither request is
        // sent.
        if (!UiUtil.isNetAvailable()) {
            UiUtil.sToast(getString(R.string.network_unavailable));
        } else {
            UiUtil.closeKeyboard(getActivity());
            switch (v.getId()) {
                case R.id.tv_get_verify:
                    // Stored before validation, so mPhoneNum holds the last number tried, even one
                    // whose request fails.
                    mPhoneNum = mEtPhoneNum.getText().toString().trim();
                    if (!RegularUtils.checkPhone(mPhoneNum)) {
                        UiUtil.sToast("手机号不正确");
                    } else {
                        doGetVerifyNum(mPhoneNum);
                    }
                    break;
                case R.id.tv_verify_next_step:
                    String phoneNum = mEtPhoneNum.getText().toString().trim();
                    String verifyNum = mEtVerify.getText().toString().trim();
                    String passwd = mEtPasswd.getText().toString().trim();
                    if (checkInput(phoneNum, verifyNum, passwd)) {
                        doFindBackPasswd(phoneNum, verifyNum, passwd);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On STATUS_OK this expects result[0] to be a User. On STATUS_FAIL it expects result[0] to be
     * a message String and result[1] an Integer code.
     */
    private void doFindBackPasswd(String phone, String verify, String pwd) {
        DataFetchManager.getInstance().fetchFindBackPasswd(phone, verify, pwd, new FetchListener() {

            @Override
            public void onPreFetch() {}

            @Override
            public void onPostFetch(int dataStatus, Object... result) {
                if (dataStatus == STATUS_OK) {
                    try {
                        User user = (User) result[0];
                        PrefsConfig.u_phonenum = user.u_phonenum;
                        PrefsConfig.u_id = user.u_id;
                        PrefsConfig.u_passwd = user.u_passwd;
                        // Persists the credentials returned by the server, not the values typed in
                        // the form.
                        PrefsConfig.saveToPref(getActivity());
                        sToast("密码修改成功,请重新登录");
                        close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (dataStatus == STATUS_FAIL) {
                    String msg = (String) result[0];
                    int resultCode = (Integer) result[1];
                    // An offline code shows a dialog that receives the server message under
                    // "key_offline"; other codes only toast the message.
                    if (resultCode == STATUS_OFFLINE) {
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", msg);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(), "OfflineDialog");
                    } else {
                        sToast(msg);
                    }
                } else {
                    sToast("网络错误，数据获取失败");
                }
            }
        });
    }

    private void jumpToRegisterPage() {
        ((EntryActivity) getActivity()).entrySubFragment(new RegisterFragment());
    }

    /**
     * The countdown starts in onPreFetch, before the server answers, so the button is disabled
     * even if the request later fails.
     */
    private void doGetVerifyNum(String phoneNum) {
        DataFetchManager.getInstance().fetchPhoneVerify(phoneNum, new FetchListener() {

            @Override
            public void onPreFetch() {
                mTvGetVerify.setClickable(false);
                mTvGetVerify.setBackgroundResource(R.drawable.shap_bg_verify_unable);
                // Sends the first tick at once, without delay, so 60 shows immediately.
                mHandler.sendEmptyMessage(MSG_REFRESH_TIME);
                sToast(getString(R.string.verify_send_notice));
            }

            @Override
            public void onPostFetch(int dataStatus, Object... result) {
                if (dataStatus == STATUS_OK) {
                    // the code goes to the phone by SMS; the server checks it at the next step
                } else if (dataStatus == STATUS_FAIL) {
                    String msg = (String) result[0];
                    int resultCode = (Integer) result[1];
                    // In the offline branch mSecond is left unchanged, so the countdown runs its
                    // full length.
                    if (resultCode == STATUS_OFFLINE) {
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", msg);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(), "OfflineDialog");
                    } else {
                        sToast(msg);
                        // Zeroing the counter makes the next tick re-enable the button, so the
                        // user can retry at once.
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
     * The checks run in this order: all three fields non-empty, phone format, phone equal to
     * mPhoneNum, then the password rule. The first failure toasts and returns false. Example: if
     * no code was requested, mPhoneNum is null, equals(null) is false, and the mismatch toast
     * shows.
     */
    private boolean checkInput(String phoneNum, String verifyNum, String pwd) {
        boolean result = false;
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyNum) && !TextUtils.isEmpty(pwd)) {
            if (!RegularUtils.checkPhone(phoneNum)) {
                sToast("输入的手机号不正确");
            } else if (!phoneNum.equals(mPhoneNum)) {
                sToast("输入的手机号与验证码不匹配");
            } else if (!UiUtil.checkPassword(pwd)) {
                sToast("密码只能为6-12位的字母或数字组合");
            } else {
                result = true;
            }
        } else {
            sToast("输入不能为空");
        }
        return result;
    }

    @Override
    protected boolean getBackTvStatus() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    // -----------------------------Event响应--------------------------------------------------------------

    public void onEventMainThread(EventItem event) {
        int eventId = event.eventId;
        switch (eventId) {
            // An event with this id closes the fragment; any other id is ignored.
            case 12835:
                close();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        FrameLog.d("VerifyFragment", "onDestroy() ");
        super.onDestroy();
        // Clears pending ticks so the handler stops touching the views after the fragment is
        // destroyed.
        mHandler.removeMessages(MSG_REFRESH_TIME);
    }

    @Override
    public void onDetach() {
        FrameLog.d("VerifyFragment", "onDetach() ");
        super.onDetach();
    }

}
