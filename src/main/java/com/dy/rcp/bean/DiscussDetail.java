package com.dy.rcp.bean;

/**
 * One comment (an answer or a reply) of a topic, as listComment returns it.
 */
public class DiscussDetail {
	private int tid;
	private int topicId;
	private int pid;
	private int uid;
	private String uName;
	private String msg;
	private String time;
	private int up;
	private boolean isUp;
	// 1 为最佳答案
	private int accepted;
	// 楼层，2 沙发，3 板凳
	private int floorNo;

	public int getTid() {
		return tid;
	}

	public int getTopicId() {
		return topicId;
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUp() {
		return up;
	}

	/** The like count. */
	public void setUp(int up) {
		this.up = up;
	}

	public boolean isUp() {
		return isUp;
	}

	/** Whether the current user has liked it. */
	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}

	public int getAccepted() {
		return accepted;
	}

	public int getFloorNo() {
		return floorNo;
	}

	public void setFloorNo(int floorNo) {
		this.floorNo = floorNo;
	}
}
