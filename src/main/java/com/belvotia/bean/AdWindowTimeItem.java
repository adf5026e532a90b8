package com.belvotia.bean;

/** One timed popup: its type (1 red packet, 2 recharge, 3 invite) and when it shows (ms after the start). */
public class AdWindowTimeItem implements Comparable<AdWindowTimeItem> {
	private int id;
	private int type;
	private int time;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public int compareTo(AdWindowTimeItem o) {
		return Integer.compare(time, o.time);
	}
}
