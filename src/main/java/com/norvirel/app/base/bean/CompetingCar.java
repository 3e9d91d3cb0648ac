package com.norvirel.app.base.bean;

/**
 * A competing car series recommended beside a bidding.
 */
public class CompetingCar extends Result {
	/**
	 * Extends Result, so type and title also pick its row layout.
	 */
	public String carseriesName;
	public String year;
	public String offer;
}
