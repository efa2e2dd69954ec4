/*
 * One answer choice of a question: the code used in the answer lists, paired with the text shown
 * for it.
 */
package com.dy.ebs.bean;

import java.io.Serializable;

/**
 * 选项：code 是作答时记录的值（如A），content 是显示的文字
 */
public class QuestionOption implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String content;

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}
}
