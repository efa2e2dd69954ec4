package com.dy.imsa.bean;

import com.google.gson.Gson;

/** 系统通知, 消息类型101的内容. */
public class Notify {

	/** 标题(HTML) */
	public String title;

	/** 内容(HTML) */
	public String content;

	/** 由JSON解析, 格式错误时抛出异常. */
	public static Notify fromJson(String json) {
		return new Gson().fromJson(json, Notify.class);
	}
}
