/*
 * Wraps the list of timed popup entries held in the field data.
 */
package com.belvotia.bean;

import java.util.List;

public class AdWindowTime {
	private List<AdWindowTimeItem> data;

	public List<AdWindowTimeItem> getData() {
		return data;
	}
}
