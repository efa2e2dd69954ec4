/*
 * Read-only holder for one course's detail: join count, score, teaching price as text, a purchase
 * flag, a bank id, and a list of guides. Each guide is a nested GuideNames. None of the values can
 * be changed after loading.
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * Course detail as get-course returns it (filled by Gson, so the field names are the JSON keys).
 */
public class CourseDetail {
	private int id;
	private int user;
	private String name;
	private String imgs;
	/**
	 * allType is an array of strings; this class does not interpret it.
	 */
	private String[] allType;
	private String startTime;
	private String teachPrice;
	private int joinCnt;
	private float score;
	private boolean hasUserPurchased;
	private int bankId;
	private List<GuideNames> guideNames;

	/**
	 * A guide's uid is kept as a string, unlike the int ids of the course, so comparing it with an
	 * int id needs a conversion.
	 */
	public static class GuideNames {
		private String uid;
		private String name;

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}
	}

	public int getId() {
		return id;
	}

	public int getUser() {
		return user;
	}

	public String getName() {
		return name;
	}

	public String getImgs() {
		return imgs;
	}

	public String[] getAllType() {
		return allType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTeachPrice() {
		return teachPrice;
	}

	public int getJoinCnt() {
		return joinCnt;
	}

	public float getScore() {
		return score;
	}

	public boolean isHasUserPurchased() {
		return hasUserPurchased;
	}

	public int getBankId() {
		return bankId;
	}

	public List<GuideNames> getGuideNames() {
		return guideNames;
	}
}
