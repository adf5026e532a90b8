/*
 * Server id saved by submitRoleInfo and sent by payMoney.
 */
package com.belvotia.util;

public class Conets {
	public static String sid = "";
	public static String url = "";
}
