/*
 * Shows the user's own tab: name, dealer and head image read from PrefsConfig, plus four rows that
 * each open a sub page through MainActivity. Nothing is fetched over the network; getNetData only
 * copies the saved profile into the views. Event 12851 repeats that copy, and the fragment stays
 * on the EventBus from attach until destroy.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.ui.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的：顾问信息，以及个人资料、系统消息、竞价历史、意见反馈入口
 */
public class MineFragment extends BaseFragment {

	private ImageView mIvUserHead;
	private TextView mTvUserName;
	private TextView mTvUserDealer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.mine_layout, null);
		mIvUserHead = (ImageView) contentView.findViewById(R.id.iv_user_head);
		mTvUserName = (TextView) contentView.findViewById(R.id.tv_user_name);
		mTvUserDealer = (TextView) contentView.findViewById(R.id.tv_user_dealer);
		// These four ids are the ones onClick maps to sub pages; any other click goes to the base
		// class.
		contentView.findViewById(R.id.info_layout).setOnClickListener(this);
		contentView.findViewById(R.id.sys_msg_layout).setOnClickListener(this);
		contentView.findViewById(R.id.offer_layout).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_layout).setOnClickListener(this);
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getNetData(true);
	}

	public void onEventMainThread(EventItem item) {
		switch (item.eventId) {
		case 12851:
			// 头像等个人信息已更新
			getNetData(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getNetData(boolean needLoading) {
		// Relies on the view fields filled in onCreateView, which runs before onViewCreated makes
		// the first call.
		mTvUserName.setText(PrefsConfig.u_name);
		mTvUserDealer.setText(PrefsConfig.u_dealer);
		// The image path from PrefsConfig is appended to a fixed host, and ImageLoader loads the
		// result asynchronously into the head view.
		ImageLoader.getInstance().displayImage("http://www.carhost.example/" + PrefsConfig.u_imageUrl, mIvUserHead);
		// Always shows the content and ends the pull refresh, since there is no fetch here that
		// could fail.
		show(ResultType.RESULT);
		mPullRefreshScr.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		Fragment f;
		switch (v.getId()) {
		case R.id.info_layout:
			f = new UserDetailFragment();
			break;
		case R.id.sys_msg_layout:
			f = new SysMsgFragment();
			break;
		case R.id.offer_layout:
			f = new BiddingHistoryFragment();
			break;
		case R.id.feedback_layout:
			f = new FeedBackFragment();
			break;
		// Unknown ids return after super.onClick, so f is always assigned before entrySubFragment
		// runs.
		default:
			super.onClick(v);
			return;
		}
		((MainActivity) getActivity()).entrySubFragment(f);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.tab_mine);
	}

	@Override
	protected int getLMenuIvResId() {
		return -1;
	}

	@Override
	protected int getRMenuIvResId() {
		return -1;
	}

	@Override
	protected int getLMenuTvResId() {
		return -1;
	}

	@Override
	protected int getRMenuTvResId() {
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired under the same name for Umeng analytics.
		MobclickAgent.onPageStart("MineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
