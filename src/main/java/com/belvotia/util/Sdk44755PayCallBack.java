/*
 * Two callbacks: one gets an order id with an int status, the other a message string.
 */
package com.belvotia.util;

public interface Sdk44755PayCallBack {
	void paySuccess(String orderId, int status);
	void payFail(String message);
}
