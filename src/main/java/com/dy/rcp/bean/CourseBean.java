/*
 * Top-level holder of the all-courses data: an array of categories, each one a Content.
 */
package com.dy.rcp.bean;

/**
 * 功能描述:全部课程(mobile/json/all_course.json)<br>
 */
public class CourseBean {
	private Content[] content;

	public Content[] getContent() {
		return content;
	}
}
