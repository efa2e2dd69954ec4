/*
 * Holds a paper's name and its question groups in order; the group list starts out empty.
 */
package com.dy.ebs.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷：usr/get-paper 返回的data，名称和题型分组
 */
public class PaperInfo {
	private String name;
	private List<QuestionGrps> qParse = new ArrayList<QuestionGrps>();

	public String getName() {
		return name;
	}

	public List<QuestionGrps> getqParse() {
		return qParse;
	}
}
