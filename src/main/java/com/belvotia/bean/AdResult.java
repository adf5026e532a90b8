/*
 * Holds a numeric code and a message, exposed only through getters.
 */
package com.belvotia.bean;

public class AdResult {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
