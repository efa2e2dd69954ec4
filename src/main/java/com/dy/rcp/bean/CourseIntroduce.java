package com.dy.rcp.bean;

/**
 * One block of a course introduction (get-course-intro): a title and its HTML content.
 * look_all_decribe is client state: whether the block is shown expanded.
 */
public class CourseIntroduce {
	private String name;
	private String content;
	private boolean look_all_decribe;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}

	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}
}
