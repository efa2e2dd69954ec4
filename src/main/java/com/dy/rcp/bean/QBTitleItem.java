package com.dy.rcp.bean;

/**
 * One row of a question bank's question list (auth/list-bank-question): a question type, its
 * name and how many questions of that type the bank holds.
 */
public class QBTitleItem {
	private int type;
	private String name;
	private int count;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
