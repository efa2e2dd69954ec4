/*
 * Holds one question with its options, its standard answer and the student's answer. The two
 * answer getters replace a null field with an empty object, so callers can read them without null
 * checks.
 */
package com.dy.ebs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一道题。type: 10 单选, 20 多选, 30 填空, 70 判断。desc 为题干(HTML)，name 为解析(HTML)。
 * analyze 和 answers 从不为null，未答或未批改时为空对象。
 */
public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int seq;
	private int type;
	private String desc = "";
	private String name = "";
	private List<QuestionOption> options = new ArrayList<QuestionOption>();
	private Analyze analyze = new Analyze();
	private UserAnswer answers = new UserAnswer();

	public int getId() {
		return id;
	}

	public int getSeq() {
		return seq;
	}

	public int getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}

	public Analyze getAnalyze() {
		// Covers a null passed to setAnalyze or left by deserialization; the empty Analyze is
		// stored, so later calls return the same object.
		if (analyze == null) {
			analyze = new Analyze();
		}
		return analyze;
	}

	public void setAnalyze(Analyze analyze) {
		this.analyze = analyze;
	}

	public UserAnswer getAnswers() {
		// As in getAnalyze, the new empty UserAnswer is stored and reused on later calls.
		if (answers == null) {
			answers = new UserAnswer();
		}
		return answers;
	}

	public void setAnswers(UserAnswer answers) {
		this.answers = answers;
	}
}
