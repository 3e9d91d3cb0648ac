package com.norvirel.app.ui.swipfragment;

public interface SwipeBackFragmentBase {
	/**
     * @return the SwipeBackLayout associated with this fragment.
     */
	public abstract SwipeBackLayout getSwipeBackLayout();
	/**
     * Enable or disable swiping back.
     */
	public abstract void setSwipeBackEnable(boolean enable);
	/**
     * Scroll out contentView and finish the activity
     */
	public abstract void scrollToFinishActivity();
	/**
	 * Declared with no described contract; each implementation defines its own behaviour.
	 */
	public abstract void close();
}
