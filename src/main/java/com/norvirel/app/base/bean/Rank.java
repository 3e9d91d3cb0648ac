package com.norvirel.app.base.bean;

/**
 * A consultant in the ranking, ordered by successful grabs.
 */
public class Rank {
	public String consulName;
	public String consulImgUrl;
	public String dealName;
	public String brandImgUrl;
	/**
	 * An int, unlike the text fields, so it can be compared directly.
	 */
	public int succeRushNum;
}
