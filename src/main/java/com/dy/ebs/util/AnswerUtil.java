/*
 * Hand-builds a JSON array from the shared Paper.answerCard list, one object per card with its
 * question id, sequence and the user's answers; an empty list gives "[]".
 */
package com.dy.ebs.util;

import com.dy.ebs.bean.AnswerCard;

import java.util.List;

public class AnswerUtil {

	public static String GetPostJosn() {
		String json = "[";		
		
		List<AnswerCard> cards = Paper.answerCard;
		for(int i = 0 ; i < cards.size(); i++){
			AnswerCard c = cards.get(i);
			if(i == cards.size() - 1){
				json +=  "{\"qId\":" + c.getQid() + ",\"seq\":\"" + c.getqSeq() + "\", \"aItem\":["+ getSubC(c.getAnswerList()) + "]}";
			}else{
				json +=  "{\"qId\":" + c.getQid() + ", \"seq\":\"" + c.getqSeq() + "\",\"aItem\":["+  getSubC(c.getAnswerList())  + "]},";
			}
		}
		json += "]";
		return json;
	}

	public static String getSubC(List<String> content){
		// Items are joined with no separator into one quoted string, so answers A and C give "AC".
		String str = "\"";
		for(int i = 0; i < content.size();i++){
			str += content.get(i);
		}
		str += "\"";
		return str;
	} 
}
