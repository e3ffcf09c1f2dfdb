/*
 * Holds the login name and password that AddRecordActivity passes along with every record
 * submission.
 */
package com.galsadex.mRescue.account;

/**
 * 登录用户：登录名和MD5后的密码
 */
public class User {
	private String name;
	private String pwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
