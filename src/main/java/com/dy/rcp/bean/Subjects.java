/*
 * Read-only holder for a subject's name and picture; it has no setters.
 */
package com.dy.rcp.bean;

/**
 * 功能描述:全部课程中的一个科目(all_course.json的subjects项)<br>
 */
public class Subjects {
	private String name;
	private String pic;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
