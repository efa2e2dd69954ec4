/*
 * Serializable, so a whole topic can be put into an Intent or Bundle. The nested Attrs is
 * Serializable too, because serializing a Discuss also writes its attrs. Most fields have only
 * getters. Only the like count, the like flag and the floor count can be changed after loading.
 */
package com.dy.rcp.bean;

import java.io.Serializable;

/**
 * A course topic (discussion, question, note or weibo) as listTopic returns it. Same JSON as
 * CDyItem, but with primitive flags and an attrs object that is never null.
 */
public class Discuss implements Serializable {
	/**
	 * A fixed version id. Changing it makes instances serialized under the old id fail to read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private int tid;
	private String key;
	private String name;
	private String tag;
	private int uid;
	private String uname;
	private int up;
	private int down;
	private String msg;
	private String type;
	private int clicks;
	private int floorsCount;
	private String time;
	private String status;
	private boolean isUp;
	private boolean isDown;
	private boolean isAccepted;
	private boolean isComment;
	/**
	 * Starts as an empty Attrs, so getAttrs().getImg() works without a null check unless attrs is
	 * later replaced.
	 */
	private Attrs attrs = new Attrs();

	public int getTid() {
		return tid;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public int getUp() {
		return up;
	}

	/** The like count. */
	public void setUp(int up) {
		this.up = up;
	}

	/** Whether the current user has liked it. */
	public void setUp(boolean isUp) {
		// Only the flag changes here. The count in up is set separately through setUp(int), so
		// toggling a like needs both calls.
		this.isUp = isUp;
	}

	public int getDown() {
		return down;
	}

	public String getMsg() {
		return msg;
	}

	public String getType() {
		return type;
	}

	public int getClicks() {
		return clicks;
	}

	public int getFloorsCount() {
		return floorsCount;
	}

	public void setFloorsCount(int floorsCount) {
		this.floorsCount = floorsCount;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public boolean isUp() {
		return isUp;
	}

	public boolean isDown() {
		return isDown;
	}

	public boolean isAccepted() {
		return isAccepted;
	}

	public boolean isComment() {
		return isComment;
	}

	public Attrs getAttrs() {
		return attrs;
	}

	public static class Attrs implements Serializable {
		/**
		 * Needed because Attrs is serialized as part of its Discuss.
		 */
		private static final long serialVersionUID = 1L;
		// 图片地址，逗号分隔
		private String IMG;

		/**
		 * The getter maps the upper-case IMG field. Callers split its value on commas to get
		 * single addresses.
		 */
		public String getImg() {
			return IMG;
		}
	}

	@Override
	public String toString() {
		// Lists every scalar field but leaves out attrs, so image addresses never appear in the
		// output.
		return "Discuss [tid=" + tid + ", key=" + key + ", name=" + name + ", tag=" + tag + ", uid=" + uid + ", uname=" + uname + ", up=" + up
				+ ", down=" + down + ", msg=" + msg + ", type=" + type + ", clicks=" + clicks + ", floorsCount=" + floorsCount + ", time=" + time
				+ ", status=" + status + ", isUp=" + isUp + ", isDown=" + isDown + ", isAccepted=" + isAccepted + ", isComment=" + isComment + "]";
	}
}
