/*
 * Holds one recorded answer together with the ids linking it to its question. Only getters are
 * declared, and the class is Serializable.
 */
package com.dy.ebs.bean;

import java.io.Serializable;

/**
 * 答案模型类
 */
public class Answer implements Serializable{

	/**
	 * A fixed serialVersionUID lets Java serialization read older streams of this class without a
	 * version mismatch error.
	 */
	private static final long serialVersionUID = 1L;
	
	private int answerOrder;
	private String content;//答案
	private int qid;//对应的问题的id
	private String status;//对应的问题的状态value值
	private String time;//答题时间
	private int tid;//answer的id

	public int getTid() {
		return tid;
	}

	public int getQid() {
		return qid;
	}

	public int getAnswerOrder() {
		return answerOrder;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}
}
