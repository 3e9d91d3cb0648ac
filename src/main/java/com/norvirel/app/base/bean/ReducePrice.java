package com.norvirel.app.base.bean;

/**
 * A price cut the consultant can choose, in units of ten thousand.
 */
public class ReducePrice {
	/**
	 * Kept as text; any arithmetic must parse it first.
	 */
	public String preferentialInfo;
}
