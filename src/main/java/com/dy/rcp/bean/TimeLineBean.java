/*
 * Read-only timeline holder: six summary counts plus a list of TimeLine entries. Each entry has a
 * type, a time and a Title, whose sections list holds Sections records of tid, pid and title.
 * There are no setters, so values come from inside the class or from reflection.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;

public class TimeLineBean {
	/**
	 * Each count starts at 1 rather than 0, so a getter returns 1 when nothing has overwritten it.
	 */
	private int totalSectionCount = 1;
	private int FinishSectionCount = 1;
	private int studyTime = 1;
	private int examScore = 1;
	private int askCount = 1;
	private int answeredQuestionCount = 1;
	private ArrayList<TimeLine> list;

	public int getTotalSectionCount() {
		return totalSectionCount;
	}

	public int getFinishSectionCount() {
		return FinishSectionCount;
	}
	
	public int getStudyTime() {
		return studyTime;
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

	public ArrayList<TimeLine> getList() {
		return list;
	}

	public class TimeLine {
		private int type;
		private String time;
		private Title data;

		public int getType() {
			return type;
		}

		public String getTime() {
			return time;
		}

		public Title getData() {
			return data;
		}

	}

	public class Title {
		private ArrayList<Sections> sections;

		public ArrayList<Sections> getSections() {
			return sections;
		}
	}

	public class Sections {
		private int tid;
		private int pid;
		private String title;

		public int getTid() {
			return tid;
		}

		public int getPid() {
			return pid;
		}

		public String getTitle() {
			return title;
		}
	}
}
