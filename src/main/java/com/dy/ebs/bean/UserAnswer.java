/*
 * Holds a student's answer to one question and whether it was judged right; the answer items are
 * read only through a filtered copy.
 */
package com.dy.ebs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生对一道题的作答，qId 为题目id，aItem 与交卷时的格式相同，right 为批改结果
 */
public class UserAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int qId;
	private String seq;
	private List<String> aItem = new ArrayList<String>();
	private boolean right;

	public int getqId() {
		return qId;
	}

	public boolean isRight() {
		return right;
	}

	/**
	 * 作答列表，每次返回一个新的可修改的ArrayList，空串不算作答
	 */
	public List<String> getFuckUserAns() {
		List<String> list = new ArrayList<String>();
		if (aItem != null) {
			for (String a : aItem) {
				// Null and empty items are dropped, so an unanswered blank does not count: ["A",
				// "", null] gives ["A"].
				if (a != null && a.length() > 0) {
					list.add(a);
				}
			}
		}
		return list;
	}
}
