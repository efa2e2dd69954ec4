/*
 * Read-only holder for one category title and its array of subjects; it has no setters.
 */
package com.dy.rcp.bean;

/**
 * 功能描述:全部课程中的一个分类，标题和它的科目(all_course.json的content项)<br>
 */
public class Content {
	private String top_title;
	private Subjects[] subjects;

	public String getTop_title() {
		return top_title;
	}

	public Subjects[] getSubjects() {
		return subjects;
	}
}
