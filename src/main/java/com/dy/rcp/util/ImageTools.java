package com.dy.rcp.util;

import android.util.Log;

/**
 * 功能描述:图片大小工具类
 */
public class ImageTools {		
	
	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 首页：Width=300，Height=160 <BR>
	 */
	public static String HomePageImageSize(String resourse){
		// The size parameters are appended to the address exactly as given. "a.jpg" becomes
		// "a.jpg?&w=300&h=160".
		return resourse+"?&w=300&h=160";
	}

	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 列表多列图片显示 ：Width=186，Height=105 <BR>
	 */
	public static String TableListImageSize(String resourse){
		return resourse+"?&w=186&h=105";
	}
	
	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 我的课程：Width=150，Height=80 <BR>
	 */
	public static String MyCourseImageSize(String resourse){
		return resourse+"?&w=150&h=80";
	}
	
	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 课程详情页面顶部图片 ：Width=568，Height=320<BR>
	 */
	public static String DetailHeaderImageSize(String resourse){
		return resourse+"?&w=568&h=320";
	}
	
	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 全部课程：Width=40，Height=40 <BR>
	 */
	public static String AllCourseImageSize(String resourse){
		return resourse+"?&w=40&h=40";
	}
	
	/***
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 得到课程详情页面课程介绍部分的图片,得到的图片大小为：Width=225，Height=150 <BR>
	 */
	public static String DetailIntroImageSize(String resourse){
		// Logs the same URL that it returns.
		Log.i("AAAAA", resourse+"?&w=225&h=150");
		return resourse+"?&w=225&h=150";
	}
	
	/**
	 * 功能描述:对原服务器地址的图片进行转换成合适的URL得到相应大小的图片 <br>
	 * 评论列表界面评论头像大小：Width=80，Height=80 <BR>
	 */
	public static String CommentListImageSize(String resourse){
		return resourse+"?&w=80&h=80";
	}	
	
	/***
	 * 功能描述:在原字符串指定位置插入字符 <BR>
	 */	
	public static String Stringinsert(String url,String insert,int position){
		// position must be from 0 to url.length(), or substring throws. Stringinsert("abcd", "X",
		// 2) gives "abXcd".
		return url.substring(0, position)+insert+url.substring(position, url.length());
		 	
	}
}
