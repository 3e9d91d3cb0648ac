package com.norvirel.app.base.bean;

/**
 * A list row; type picks the row layout and title is shown by section rows.
 */
public class Result {
	/**
	 * Zero by default, so rows left unset take layout zero.
	 */
	public int type;
	public String title;
}
