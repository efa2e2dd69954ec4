/*
 * Pairs the standard answers of a checked paper with the student's answers; both lists start out
 * empty rather than null.
 */
package com.dy.ebs.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * usr/chk-analyze 返回的data：每道题的标准答案和学生的作答
 */
public class ChkAnalyze {
	private List<Analyze> analyze = new ArrayList<Analyze>();
	private List<UserAnswer> answer = new ArrayList<UserAnswer>();

	public List<Analyze> getAnalyze() {
		return analyze;
	}

	public List<UserAnswer> getAnswer() {
		return answer;
	}
}
