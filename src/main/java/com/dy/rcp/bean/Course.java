/*
 * Read-only holder for one list entry. Prices are kept as text, and images as one comma-separated
 * string.
 */
package com.dy.rcp.bean;

/**
 * 功能描述:课程列表中的一门课程或题库(get-course-list、index-course-list的data项)<br>
 * courseType为"10"是课程，其他是题库
 */
public class Course {
	private int id;
	private String courseType;
	private String name;
	private String imgs;
	private String description;
	private int user;
	private String price;
	private String teachPrice;
	private float score;
	private int joinCnt;
	private String startTime;

	public int getId() {
		return id;
	}

	public String getCourseType() {
		return courseType;
	}

	public String getName() {
		return name;
	}

	/** 逗号分隔的图片地址 */
	public String getImgs() {
		return imgs;
	}

	/** 第一张图片，没有时为空串 */
	public String getFirstImg() {
		// A null imgs gives an empty string instead of a NullPointerException.
		if (imgs == null) {
			return "";
		}
		// Returns the text before the first comma. "a.jpg,b.jpg" gives "a.jpg", a string with no
		// comma is returned whole, and an empty imgs gives "".
		return imgs.split(",")[0];
	}

	public String getDescription() {
		return description;
	}

	public int getUser() {
		return user;
	}

	public String getPrice() {
		return price;
	}

	public String getTeachPrice() {
		return teachPrice;
	}

	public float getScore() {
		return score;
	}

	public int getJoinCnt() {
		return joinCnt;
	}

	public String getStartTime() {
		return startTime;
	}
}
