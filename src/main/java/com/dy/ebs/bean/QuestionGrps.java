/*
 * Holds one named group of questions inside a paper; the question list starts out empty and keeps
 * its order.
 */
package com.dy.ebs.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个题型分组：分组名（如单选题）和其中的题目
 */
public class QuestionGrps {
	private String name;
	private List<Question> questions = new ArrayList<Question>();

	public String getName() {
		return name;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
