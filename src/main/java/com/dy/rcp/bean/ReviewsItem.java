package com.dy.rcp.bean;

/**
 * A test (评测) of a course (get-tqe type 30): extra.paper is the paper it gives, with the user's
 * latest answer sheet on it (aid, 0 when there is none). look_all_decribe is client state.
 */
public class ReviewsItem {
	private boolean look_all_decribe;
	private String name;
	private double price;
	private String time;
	private String description;
	private Extra extra;

	public static class Extra {
		public Paper paper;
	}

	public static class Paper extends ExtraRecord {
		public int id;
		public int aid;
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

	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public Extra getExtra() {
		return extra;
	}
}
