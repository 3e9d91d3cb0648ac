/*
 * Plain holder of the account fields. PrefsConfig.saveUser copies each one into its matching
 * static field and saves them.
 */
package com.norvirel.app.base.bean;

/**
 * The consultant's account and profile.
 */
public class User {
	public String u_id;
	public String u_phonenum;
	public String u_passwd;
	public String u_name;
	public String u_sex;
	public String u_city;
	public String u_job;
	public String u_imageUrl;
	public String u_brandName;
	public String u_dealer;
	public String u_dealerId;
	public String u_dealerType;
}
