package com.norvirel.app.base.bean;

import java.util.List;

/**
 * Customers of one car series.
 */
public class CustomerGroup {
	public String carseriesName;
	public String userNum;
	public List<CustomerInfo> customerList;
	/**
	 * Whether the group is shown opened; false until set.
	 */
	public boolean expand;
}
