/*
 * Callbacks for taps on a bar's left and right menu items.
 */
package com.norvirel.app.ui.uisupport;

public interface OnBarMenuClickListener {
	public void OnLeftMenuClick();
	public void OnRightMenuClick();
}
