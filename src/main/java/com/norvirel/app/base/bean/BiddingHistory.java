/*
 * Plain holder of one past bidding. Every field is a String, and unlike Bidding it has no layout
 * type.
 */
package com.norvirel.app.base.bean;

/**
 * A past bidding of the consultant.
 */
public class BiddingHistory {
	public String id;
	public String consuId;
	public String name;
	public String carseriesName;
	public String year;
	public String modelsName;
	public String msrp;
	public String minOffer;
	public String attNum;
	public String imgUrl;
}
