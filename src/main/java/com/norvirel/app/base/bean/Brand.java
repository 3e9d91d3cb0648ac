package com.norvirel.app.base.bean;

/**
 * A car brand; rows of type 1 are letter sections holding only firstLetter.
 */
public class Brand {
	/**
	 * Brand does not extend Result, so it carries its own type.
	 */
	public int type;
	public String brandId;
	public String brandName;
	public String firstLetter;
	public String imgUrl;
}
