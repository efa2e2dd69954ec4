/*
 * Read-mostly course record: every field has a getter, but only uid has a setter, so the other
 * fields can be written only from inside this class or by reflection.
 */
package com.dy.rcp.bean;

public class CourseMine {
	private int bankId;
	private int cid;
	private String description;
	private int id;
	private String imgs;
	private String name;
	/**
	 * Stored as float, so toString prints it in float form, for example 1 as 1.0.
	 */
	private float process;
	private int uid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getBankId() {
		return bankId;
	}

	public int getCid() {
		return cid;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getImgs() {
		return imgs;
	}

	public String getName() {
		return name;
	}

	public float getProcess() {
		return process;
	}

	@Override
	public String toString() {
		return "CourseMine [bankId=" + bankId + ", cid=" + cid + ", description=" + description + ", id=" + id + ", imgs=" + imgs + ", name=" + name
				+ ", process=" + process + ", uid=" + uid + "]";
	}
}
