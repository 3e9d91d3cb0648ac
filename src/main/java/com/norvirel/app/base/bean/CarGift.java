package com.norvirel.app.base.bean;

/**
 * A gift the consultant can add to a bid.
 */
public class CarGift {
	/**
	 * Plain text of the gift; no id is kept for it.
	 */
	public String preferentialInfo;
}
