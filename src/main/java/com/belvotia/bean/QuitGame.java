/*
 * Holds one game's icon, name, url, discount and gameid, set once through the constructor in that
 * order and read through getters; QuitGameAdapter shows the icon, name and discount.
 */
package com.belvotia.bean;

/** A game of the exit dialog's list. */
public class QuitGame {
	private String icon;
	private String name;
	private String url;
	private String discount;
	private String gameid;

	public QuitGame(String icon, String name, String url, String discount, String gameid) {
		this.icon = icon;
		this.name = name;
		this.url = url;
		this.discount = discount;
		this.gameid = gameid;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getDiscount() {
		return discount;
	}

	public String getGameid() {
		return gameid;
	}
}
