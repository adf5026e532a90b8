package com.belvotia.bean;

import java.util.Map;

/** The stages a user has passed: data.data.rid. */
public class AdWindowHistory {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private Map<String, Integer> data;

		public Map<String, Integer> getData() {
			return data;
		}
	}
}
