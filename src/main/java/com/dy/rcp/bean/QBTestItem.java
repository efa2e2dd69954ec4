package com.dy.rcp.bean;

/**
 * One paper of a question bank (auth/bank/list-bank-paper): id is the paper id, aid the user's
 * latest answer sheet on it (0 when there is none) and status that sheet's status.
 */
public class QBTestItem {
	private int id;
	private String name;
	private int p2bId;
	private int aid;
	private String status;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getP2bId() {
		return p2bId;
	}

	public int getAid() {
		return aid;
	}

	public String getStatus() {
		return status;
	}
}
