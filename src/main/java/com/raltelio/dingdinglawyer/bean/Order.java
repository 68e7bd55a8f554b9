/*
 * Holds the data of the current order as static fields shared by the whole app, so only one order
 * exists at a time. Any code can read or change the fields directly. cancle puts part of that
 * state back to its starting values and then calls deleteVoice to remove the local recording.
 * Fields that cancle does not touch keep their values into the next order unless other code clears
 * them.
 */
package com.raltelio.dingdinglawyer.bean;

import java.io.File;

/**
 *当前订单的数据
 */
public class Order {
	/**
	 * 服务时间
	 */
	public static int reSecond = 0;
	/**
	 * 等待律师接单，超时则自动取消订单
	 */
	public static int waitTimeOut = 0;
	/**
	 * 订单等待时间
	 */
	public static int	waitTime = 0;
	/**
	 * 单号
	 */
	public static String oid = "";
	/**
	 * 获取唯一标识订单号
	 */
	public static String uoid = "";
	/**
	 * 发单类型
	 */
	public static int sendType = 2;//发单类型，1为自动分配，2为抢单
	/**
	 * 抢单数
	 */
	public static int exclusiveProgress;//抢单数
	/**
	 * 抢单数
	 */
	public static int callProgress;//抢单数
	/**
	 * 发单标题类型
	 */
	public static int sendTypeTitle = 2;//发单类型，1为自动分配，2为抢单,3为电话咨询
	/**
	 * 咨询点的名称
	 */
	public static String counselChildName = "咨询类型:所有";
	/**
	 * 咨询点的ID
	 */
	public static String counselGroupId="0";//父组id
	/**
	 * 咨询点的ID
	 */
	public static String counselChildId="0";//jz_counsel_item	id
	/**
	 * 服务时间
	 */
	public static String startTime;//服务时间
	/**
	 * 预约开始时间
	 */
	public static String reservationTime = "0";
	/**
	 * 赏金
	 */
	public static int bonus = 0;
	/**
	 * 文本信息
	 */
	public static String msgText = "";
	/**
	 * 录音文件的本地路径
	 */
	public static String recordPath;
	/**
	 * 录音文件的网络路径
	 */
	public static String recordUrl="";
	/**
	 * 订单是否已结束
	 */
	public static boolean isOrderOver = false;
	/**
	 * 是否已录音完成
	 */
	public static boolean isRecorded = false;
	/**
	 * 是否已提交订单
	 */
	public static boolean isOrdered=false;
	/**
	 * 是否已支付
	 */
	public static boolean isPayed=false;
	/**
	 * 服务器的当前时间
	 */
	public static String serverTime;
	/**
	 * 推送的订单状态,-1为默认，0为已下单，1为律师抢单，3为没有律师抢单,4为支付完成
	 */
	public static int status = -1;
	/**
	 * 定位所得的省id
	 */
	public static String provinceId;
	/**
	 * 定位所得的市id
	 */
	public static String cityId;
	
	/**
	 * 是否是第一次支付
	 */
	public static boolean isFirstpay=false;
	/**
	 * 首次支付的钱数
	 */
	public static float payMoeny=0;

	
	/**
	 * 重置订单数据
	 */
	public static void cancle() {
		// Only these fields are reset. oid, uoid, the counsel selection, recordUrl, recordPath,
		// isOrderOver, waitTimeOut, exclusiveProgress and payMoeny keep their current values.
		bonus = 0;
		waitTime = 0;
		status = -1;
		isRecorded = false;
		isOrdered = false;
		isPayed = false;
		msgText = "";
		reSecond = 0;
		callProgress = 0;
		isFirstpay=false;
		// This runs last, so the fields above are already cleared even if the file step throws.
		deleteVoice();
	}
	public static void deleteVoice() {
		// recordPath must be set before this runs, because it starts as null and java.io.File
		// throws NullPointerException on a null path.
		File voicefile=new File(Order.recordPath);
		// A missing file is skipped, so a second call does nothing.
		if(voicefile.exists())
			voicefile.delete();
	}
	
}
