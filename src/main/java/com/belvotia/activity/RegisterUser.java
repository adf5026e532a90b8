/*
 * Holds one shared static int, rembers, which starts at 0.
 */
package com.belvotia.activity;

public class RegisterUser {
	public static int rembers;
}
