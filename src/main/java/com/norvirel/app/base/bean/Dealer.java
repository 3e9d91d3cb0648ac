package com.norvirel.app.base.bean;

/**
 * A dealership of a brand.
 */
public class Dealer {
	/**
	 * Only the id and the name of a dealership are kept.
	 */
	public String id;
	public String name;
}
