/*
 * Supplies guide pages to a view pager from an ordered list of entries, each holding a title, a
 * fragment class and an argument bundle. addTab appends entries, and getItem, getCount and
 * getPageTitle all read that same list. addTab does not call notifyDataSetChanged.
 */
package com.norvirel.app.ui.guid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class GuideAdapter extends FragmentStatePagerAdapter{
	private ArrayList<GuideItem> mTabs = new ArrayList<GuideItem>();
	private Context mContext;
	public static class GuideItem{
		public String title;
		public Class<?> clss;
		public Bundle bundle;
		public GuideItem(String _title,Class<?> _class,Bundle _bundle){
			title = _title;
			clss = _class;
			bundle = _bundle;
		}
	}
	
	public GuideAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
	}

	@Override
	public Fragment getItem(int position) {
		GuideItem info = mTabs.get(position);
		// Fragment.instantiate creates a fresh instance by class name and sets the bundle as its
		// arguments.
		return Fragment.instantiate(mContext, info.clss.getName(), info.bundle);
	}
	
	@Override
	public int getCount() {
		return mTabs.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The position wraps by modulo, so position 5 with 3 tabs returns the title of tab 2. An
		// empty list returns null rather than dividing by zero.
		return mTabs.size() == 0 ? null : mTabs.get(position % mTabs.size()).title;
	}

	public void addTab(String _title,Class<?> _class,Bundle _bundle){
		mTabs.add(new GuideItem(_title, _class, _bundle));
	}
}
