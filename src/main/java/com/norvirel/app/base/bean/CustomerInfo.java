package com.norvirel.app.base.bean;

/**
 * A customer of the consultant and the car asked for.
 */
public class CustomerInfo {
	/**
	 * Both ids and names of series and model are kept; minOffer stays text.
	 */
	public String userId;
	public String name;
	public String phoneNum;
	public String carseriesId;
	public String carseriesName;
	public String modelsId;
	public String modelsName;
	public String year;
	public String appearanceColor;
	public String intentionTime;
	public String inquiryTime;
	public String minOffer;
}
