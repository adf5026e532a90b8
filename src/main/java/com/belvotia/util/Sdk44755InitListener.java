/*
 * Two callbacks: one receives three strings, the other gets a boolean status and returns a
 * boolean.
 */
package com.belvotia.util;

public interface Sdk44755InitListener {
	void onLoginSuccess(String sessionid, String uid, String userName);
	boolean onInitResult(boolean status);
}
