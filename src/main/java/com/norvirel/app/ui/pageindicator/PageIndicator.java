package com.norvirel.app.ui.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a CarViewPager that also listens for its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(CarViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(CarViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the page list has changed.
     */
    void notifyDataSetChanged();

}
