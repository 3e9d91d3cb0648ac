package com.norvirel.app.base.bean;

/**
 * A city, listed by its first letter.
 */
public class CityResult {
	/**
	 * Fields use the m prefix, unlike the other beans here.
	 */
	public String mCityName;
	public String mFirstLetter;
}
