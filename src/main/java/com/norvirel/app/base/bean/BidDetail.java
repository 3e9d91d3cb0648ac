package com.norvirel.app.base.bean;

/**
 * One dealer's bid on an inquiry.
 */
public class BidDetail extends Result {
	/**
	 * All values are kept as text; offer is not parsed to a number here.
	 */
	public String dealershipName;
	public String consultantImgUrl;
	public String offer;
	public String preferentialInfo;
	public String biddingTime;
}
