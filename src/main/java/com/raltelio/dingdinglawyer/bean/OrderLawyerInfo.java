package com.raltelio.dingdinglawyer.bean;

/**
 *接单律师的数据
 */
public class OrderLawyerInfo {
	/**
	 *接单律师的ID
	 */
	public static String lawyerId = "0";
	/**
	 *接单律师的头像
	 */
	public static String head = "";
	/**
	 *接单律师的名字
	 */
	public static String name = "";
	/**
	 *接单律师的NO
	 */
	public static String lawyerNO = "";
	/**
	 *接单律师的总接单数
	 */
	public static String orderCount = "";
	/**
	 *接单律师所获取的赏金
	 */
	public static String worth;
	/**
	 *接单律师的工作执业年限
	 */
	public static int workYear = 0;
	/**
	 *接单律师的信誉度
	 */
	public static int credits = 0;
	/**
	 *接单律师的好评率
	 */
	public static int praise = 0;
	/**
	 *接单律师的星级
	 */
	public static int starCount;
	/**
	 *接单律师的电话
	 */
	public static String phone = "";
	/**
	 *接单律师的是否离线
	 */
	public static boolean isOnline = false;

}
