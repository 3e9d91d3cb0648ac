/*
 * Hosts a four-tab pager, with the titles and icons for its indicator taken from the parallel
 * TITLES and ICONS arrays. Sub pages are stacked as fragments in the main_frame container through
 * entrySubFragment. Each sub page is added rather than replaced and goes on the back stack under
 * its class's simple name. onKeyDown uses that same name to find the top sub page and give it the
 * key first. Resume and pause are reported to MobclickAgent.
 */
package com.norvirel.app.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvirel.app.R;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.ui.fragment.homepage.CustomerFragment;
import com.norvirel.app.ui.fragment.homepage.InquiryFragment;
import com.norvirel.app.ui.fragment.homepage.MineFragment;
import com.norvirel.app.ui.fragment.homepage.RankingFragment;
import com.norvirel.app.ui.pageindicator.CarViewPager;
import com.norvirel.app.ui.pageindicator.IconPagerAdapter;
import com.norvirel.app.ui.pageindicator.PageIndicator;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * @name MainActivity
 * @description 主界面：询价、客户、排行、我的四个标签页，子页面叠加在main_frame中
 */
public class MainActivity extends FragmentActivity {
	private final static String TAG = "MainActivity";

	/**
	 * TITLES and ICONS are indexed by the same tab position and must keep the same length;
	 * getCount uses the length of TITLES.
	 */
	private static final int[] TITLES = { R.string.tab_inquiry,
			R.string.tab_customer, R.string.tab_ranking, R.string.tab_mine };
	private static final int[] ICONS = { R.drawable.tab_inquiry_selector,
			R.drawable.tab_customer_selector, R.drawable.tab_ranking_selector,
			R.drawable.tab_mine_selector };

	private FragmentManager fragmentManager;
	private CarViewPager mPager;
	private PageIndicator mIndicator;

	/** 添加子页面的容器 */
	private ViewGroup mFrameViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fragmentManager = getSupportFragmentManager();
		mPager = (CarViewPager) findViewById(R.id.main_pager);
		// Keeps the other three tabs' pages alive, so switching tabs does not recreate them.
		mPager.setOffscreenPageLimit(TITLES.length - 1);
		mPager.setAdapter(new MainTabAdapter(fragmentManager));
		mIndicator = (PageIndicator) findViewById(R.id.main_indicator);
		mIndicator.setViewPager(mPager);
		mFrameViews = (ViewGroup) findViewById(R.id.main_frame);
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

	/**
	 * Description:子页面切换
	 * 
	 * @param toFragment
	 */
	public void entrySubFragment(Fragment toFragment) {
		if (toFragment == null) {
			return;
		}
		String tag = toFragment.getClass().getSimpleName();
		FrameLog.d(TAG, "jumpTo:" + tag);
		// The frame is made visible before the first sub page is added into it.
		mFrameViews.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_right, R.anim.slide_in_from_right, R.anim.slide_out_from_right);
		// Adding keeps the page beneath in place, so pages stack. The tag is the class's simple
		// name, so two pages of the same class share one tag.
		transaction.add(R.id.main_frame, toFragment, tag);
		transaction.addToBackStack(tag);
		// Commits even after the state has been saved; such a transaction can be lost if the
		// activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先交给最上层的子页面处理
		int count = fragmentManager.getBackStackEntryCount();
		if (count > 0) {
			// The entry's name is the tag given in entrySubFragment, so it finds the top sub page.
			String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
			Fragment top = fragmentManager.findFragmentByTag(tag);
			// The key is consumed only when the top page is a SwipeBackFragment that returns true;
			// otherwise the activity's default handling runs, so back pops the stack.
			if (top instanceof SwipeBackFragment
					&& ((SwipeBackFragment) top).onKeyDown(keyCode)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 标签页适配器，提供每页的标题和图标
	 */
	class MainTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public MainTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions follow TITLES: 0 is inquiry, 1 customer and 2 ranking, and any other
			// position gives the mine page. The adapter calls this only when it holds no fragment
			// for a position.
			switch (position) {
			case 0:
				return new InquiryFragment();
			case 1:
				return new CustomerFragment();
			case 2:
				return new RankingFragment();
			default:
				return new MineFragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}

		@Override
		public Drawable getIconDrawable(int position) {
			return getResources().getDrawable(ICONS[position]);
		}

		@Override
		public int getIconResId(int position) {
			return ICONS[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}
}
