package com.dy.rcp.bean;

import java.util.List;

/**
 * One course evaluation or a reply to one (pid is the evaluation's tid). attrs holds the score
 * (3 good, 2 middle, 1 bad) and the images joined with "|".
 */
public class CommentList {
	private int tid;
	private int topicId;
	private int pid;
	private int uid;
	private String uName;
	private String msg;
	private String time;
	private int up;
	private Attrs attrs;
	private List<CommentList> replys;

	public static class Attrs {
		private String SCORE;
		private String IMG;

		public String getSCORE() {
			return SCORE;
		}

		public String getIMG() {
			return IMG;
		}
	}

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

	public String getuName() {
		return uName;
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public int getUp() {
		return up;
	}

	public Attrs getAttrs() {
		return attrs;
	}

	public List<CommentList> getReplys() {
		return replys;
	}

	public void setReplys(List<CommentList> replys) {
		this.replys = replys;
	}
}
