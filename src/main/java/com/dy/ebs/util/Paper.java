package com.dy.ebs.util;

import com.dy.ebs.bean.AnswerCard;
import com.dy.ebs.bean.Question;
import com.dy.ebs.bean.QuestionGrps;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide static state for the current paper. Every screen reads and writes these same
 * fields.
 */
public class Paper {
	public static int ansId;
	public static int bankId;
	public static int paperId;
	public static int p2bId;
	
	public static int Model = MODEL.ANSWER;
	
	public static class MODEL{
		public static int ANSWER = 35;
		public static int ANALYSIS = 10;
	}

	public static String paperTitle = "";
	public static List<QuestionGrps> questionGrps = new ArrayList<QuestionGrps>();
	public static List<AnswerCard> answerCard = new ArrayList<AnswerCard>();
	
	public static String RecordItemBroadcastReceiver = "android.intent.action.RecordItemBroadcastReceiver";
	
	/**
	 * Flattens the groups into one card per question, in group order. In ANSWER mode abs skips one
	 * value after each group for its answer-card page, e.g. groups of 2 and 3 questions give 0,1
	 * then 3,4,5. A card is right as the answer sheet's grading says.
	 */
	public static List<AnswerCard> makeAnswerCard(List<QuestionGrps> grps){
		List<QuestionGrps> qgs = grps;
		List<AnswerCard>ac = new ArrayList<AnswerCard>();
		int abs = -1;
		for (int i = 0; i < qgs.size(); i++) {
			
			List<Question> questions = qgs.get(i).getQuestions();
			for(int j = 0; j < questions.size(); j++ ){
				AnswerCard acd  = new AnswerCard();
				abs++;
				acd.setAbs(abs);
				acd.setqSeq(questions.get(j).getSeq());
				acd.setqType(qgs.get(i).getName());
				
				acd.setQid(questions.get(j).getId());
				
				acd.setRanswerList(questions.get(j).getAnalyze().getFuckCorrectAns());
				
				acd.setAnswerList(questions.get(j).getAnswers().getFuckUserAns());
				
				// A card is marked answered only when the user's answer list is non-empty.
				if(questions.get(j).getAnswers().getFuckUserAns().size() != 0){
					acd.isAnswered = true;
				}
				acd.isRight = questions.get(j).getAnswers().isRight();
				ac.add(acd);
			}
			if (Model == MODEL.ANSWER) {
				abs++;
			}
		}
		
		return ac;
		
	}
}
