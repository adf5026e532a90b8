package com.belvotia.floatwindow.util;

/** One platform-coin rebate tier: recharges from min to max get rebate. */
public class Rebate {
	public int min;
	public int max;
	public int rebate;
}
