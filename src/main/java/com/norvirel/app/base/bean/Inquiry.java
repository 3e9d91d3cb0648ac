package com.norvirel.app.base.bean;

import java.io.Serializable;

/**
 * A customer's purchase inquiry that a consultant can grab.
 */
public class Inquiry extends Result implements Serializable {
	/**
	 * Fixed serial id; a field change that isn't compatible still breaks reading older serialized
	 * copies.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String modelsId;
	public String name;
	public String sex;
	public String carseriesName;
	public String year;
	public String modelsName;
	public String inquiryTime;
	public String imgUrl;
}
