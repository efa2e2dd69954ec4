/*
 * Mutable state of one question on the answer card. Its qType must equal a group name in
 * Paper.questionGrps for that group's grid to show it. Its abs becomes the pager page when its
 * cell is tapped. Its isAnswered decides whether the cell is drawn filled or outlined.
 */
package com.dy.ebs.bean;

import java.util.ArrayList;
import java.util.List;

public class AnswerCard
{
    public String qType;
    public int qSeq;
    public int qid;
    public int abs;//这个是viewpager的位置
    public boolean isAnswered = false;//这个题是否答过
    public boolean isRight = false;
    /**
     * Both lists start empty, not null, so items can be added without checks. The setters replace
     * the list reference and do not copy the list.
     */
    public List<String> answerList=new ArrayList<String>();
    public List<String> ranswerList=new ArrayList<String>();
    
    public List<String> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public boolean isAnswered() {
		return isAnswered;
	}

	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getqSeq() {
		return qSeq;
	}

	public void setqSeq(int qSeq) {
		this.qSeq = qSeq;
	}

	public String getqType() {
		return qType;
	}
	
	public List<String> getRanswerList() {
        return ranswerList;
    }

    public void setRanswerList(List<String> ranswerList) {
        this.ranswerList = ranswerList;
    }

    public void setqType(String qType) {
		this.qType = qType;
	}

	public int getAbs() {
		return abs;
	}

	public void setAbs(int abs) {
		this.abs = abs;
	}
}
