/*
 * Read-only holder of one course's study counts. The field is FinishSectionCount with a capital F,
 * while its getter is getFinishSectionCount.
 */
package com.dy.rcp.bean;

/**
 * A student's learning trace in one course (usr/student-study-progress data). studyTime is in
 * nanoseconds.
 */
public class LearnTraceItem {
	/**
	 * A long, because an int of nanoseconds overflows after about 2.1 seconds (2^31 ns).
	 */
	private long studyTime;
	private int totalSectionCount;
	private int FinishSectionCount;
	private int examScore;
	private int askCount;
	private int answeredQuestionCount;

	public long getStudyTime() {
		return studyTime;
	}

	public int getTotalSectionCount() {
		return totalSectionCount;
	}

	public int getFinishSectionCount() {
		return FinishSectionCount;
	}

	public int getExamScore() {
		return examScore;
	}

	public int getAskCount() {
		return askCount;
	}

	public int getAnsweredQuestionCount() {
		return answeredQuestionCount;
	}
}
