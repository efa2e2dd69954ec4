/*
 * Holds the standard answer of one question and gives the answers out only as a copy.
 */
package com.dy.ebs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一道题的标准答案，id 为题目id，ans 为正确选项的code（填空题为每空的答案）
 */
public class Analyze implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private List<String> ans = new ArrayList<String>();

	public int getId() {
		return id;
	}

	/**
	 * 正确答案列表，从不为null
	 */
	public List<String> getFuckCorrectAns() {
		// This is a fresh list on each call, so callers can change it without touching ans.
		List<String> list = new ArrayList<String>();
		if (ans != null) {
			list.addAll(ans);
		}
		return list;
	}
}
