/*
 * Lets the user type feedback and send it using the header's right-hand text menu.
 * OnRightMenuClick trims the input, rejects empty text with a toast, and otherwise posts it
 * through fetchFeedBack. On success it thanks the user and closes the screen. Failures show either
 * a toast or, for a logged-out code, an offline dialog. The back key also closes the screen.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvirel.app.R;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.fragment.HeaderFragment;
import com.norvirel.app.ui.uisupport.OnBarMenuClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 *Title: FeedBackFragment.java
 *Description: 意见反馈
 */
public class FeedBackFragment extends HeaderFragment implements OnBarMenuClickListener {
    private EditText mEtFeedBack;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.feed_back_layout, null);
        mEtFeedBack = (EditText)contentView.findViewById(R.id.et_feedback);
        // Right menu clicks come back to OnRightMenuClick, which validates and submits the text.
        setOnRightMenuClickListener(this);
        // The inflated layout is passed to the superclass as its container argument; the view the
        // superclass returns is the fragment's view.
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Relabels the header's right text menu as the submit action and makes it visible.
        mMenuText.setText("提交");
        mMenuText.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.feed_back);
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    public void OnRightMenuClick() {
        // Because the text is trimmed first, input of only spaces counts as empty, so no request
        // is sent for it.
        String msg = mEtFeedBack.getText().toString().trim();
        if(TextUtils.isEmpty(msg)){
            sToast("反馈意见不能为空");
        }else{
            DataFetchManager.getInstance().fetchFeedBack(msg, new FetchListener() {
                @Override
                public void onPreFetch() {
                }
                @Override
                public void onPostFetch(int status, Object... result) {
                    if(status == STATUS_OK){
                        sToast("感谢您的反馈");
                        // The screen closes only after the server accepts the feedback.
                        close();
                    }else if (status == STATUS_FAIL) {
                        // On failure the screen stays open with the typed text still in place, so
                        // the user can submit again.
                        String errMsg = (String) result[0];
                        int errCode = (Integer) result[1];
                        // 100: the user has been logged out
                        if(errCode == STATUS_OFFLINE){
                            CommDialogFragment offDialog = new CommDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("key_offline", errMsg);
                            offDialog.setArguments(bundle);
                            offDialog.show(getChildFragmentManager(),
                                    "OfflineDialog");
                        }else{
                            sToast(errMsg);
                        }
                    }else{
                        sToast("网络错误，反馈提交失败");
                    }
                }
            });
        }
    }

    @Override
    public void OnLeftMenuClick() {

    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedBackFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackFragment");
    }

	@Override
	public boolean onKeyDown(int keyCode) {
		boolean ret = false;
		// Back closes this fragment and returns true to mark the key as handled; every other key
		// returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

}
