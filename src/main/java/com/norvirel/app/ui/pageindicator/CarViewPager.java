package com.norvirel.app.ui.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager of tab pages, bound to its PageIndicator.
 */
public class CarViewPager extends ViewPager {

	/**
	 * Adds nothing to ViewPager; the second constructor serves inflation from XML.
	 */
	public CarViewPager(Context context) {
		super(context);
	}

	public CarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
