/*
 * Holds one bidding row as filled from the server reply. It extends Result, so the row also
 * carries a layout type and section title, and is Serializable.
 */
package com.norvirel.app.base.bean;

import java.io.Serializable;

/**
 * A grabbed inquiry the consultant is bidding on.
 */
public class Bidding extends Result implements Serializable {
	/**
	 * Kept fixed so serialized forms stay readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String modelsId;
	public String name;
	public String sex;
	public String phoneNum;
	public String carseriesName;
	public String year;
	public String modelsName;
	public String appearanceColor;
	public String intentionTime;
	public String msrp;
	public String biddingNum;
	public String minOffer;
	public String newOffer;
	public String attNum;
	public String inquiryTime;
	public String imgUrl;
}
