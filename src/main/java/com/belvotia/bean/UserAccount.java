package com.belvotia.bean;

/**
 * A saved account, as the account list (Login bridge) shows it.
 */
public class UserAccount {
	private String userName;
	private String password;
	private int userId;

	public UserAccount(String userName, String password, int userId) {
		this.userName = userName;
		this.password = password;
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUserId() {
		return userId;
	}
}
