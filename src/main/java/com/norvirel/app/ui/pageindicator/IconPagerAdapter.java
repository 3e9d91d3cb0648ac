package com.norvirel.app.ui.pageindicator;

import android.graphics.drawable.Drawable;

/**
 * An adapter that exposes an icon for each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at index <code>position</code>.
     * 
     * @param position The index of the item for which an icon is needed.
     * @return {@link Drawable} of the icon for the requested page.
     */
    public Drawable getIconDrawable(int position);

    /**
     * Get the identifier of a drawable resource for the icon representing the page at
     * <code>position</code>.
     * 
     * @param position The index of the item for which an icon is needed.
     * @return Identifier of the drawable resource for the requested page.
     */
    public int getIconResId(int position);

    /**
     * Get the number of items for which an icon/title is available.
     */
    public int getCount();
}
