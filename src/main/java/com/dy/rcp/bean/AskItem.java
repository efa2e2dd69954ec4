/*
 * Holds one Q&A offer read from the server: name, price, description, teacher ids and names, and
 * two view flags. Only look_all_decribe has a setter, so checked can be read but not changed
 * through this class.
 */
package com.dy.rcp.bean;

/**
 * A Q&A offer of a course (get-tqe type 20 online, 25 real-time). checked and look_all_decribe are
 * client state.
 */
public class AskItem {
	private int type;
	private boolean checked;
	private boolean look_all_decribe;
	private String name;
	private double price;
	private String description;
	private String[] teacherName;
	private int[] teacher;

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}

	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public String[] getTeacherName() {
		return teacherName;
	}

	public int[] getTeacher() {
		return teacher;
	}
}
