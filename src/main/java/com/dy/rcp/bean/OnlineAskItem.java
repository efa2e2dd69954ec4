/*
 * Immutable chat message of the online Q&A screen. Sender marker, time, text and image are all set
 * once through the constructor.
 */
package com.dy.rcp.bean;

/**
 * 功能描述:在线答疑的一条消息<br>
 * who为"my"是自己发的，"other"是老师发的
 */
public class OnlineAskItem {
	private String who;
	private String time;
	private String msg;
	private String img;

	public OnlineAskItem(String who, String time, String msg, String img) {
		this.who = who;
		this.time = time;
		this.msg = msg;
		this.img = img;
	}

	public String getWho() {
		return who;
	}

	public String getTime() {
		return time;
	}

	public String getMsg() {
		return msg;
	}

	public String getImg() {
		return img;
	}
}
