package com.dy.rcp.bean;

/**
 * One entry of the right-hand course menu: an icon resource and its title.
 */
public class MenuInfo {
	private int icon;
	private String name;

	public MenuInfo(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
