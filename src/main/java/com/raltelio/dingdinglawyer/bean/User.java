package com.raltelio.dingdinglawyer.bean;

import com.amap.api.maps.model.LatLng;

/**
 *用户基本信息
 */
public class User {
	/**
	 *律师ID
	 */
	public static String id = "";
	/**
	 *律师昵称
	 */
	public static String nickName = "请填写";
	/**
	 *用户是否已登录
	 */
	public static boolean isLogin = false;
	/**
	 *用户是否已上班
	 */
	public static boolean isOnline = false;
	/**
	 *手机号码
	 */
	public static String phone;
	/**
	 *所在地区
	 */
	public static String province = "";
	/**
	 *所在城市
	 */
	public static String city = "";
	/**
	 *代金券张数
	 */
	public static int voucher = 0;
	/**
	 *账户余额
	 */
	public static float balance = 0;
	/**
	 *账户积分
	 */
	public static int credits = 0;
	/**
	 *总积分
	 */
	public static int totleCredits = 0;
	/**
	 *是否已实名认证
	 */
	public static int realNameStatus = 0;
	/**
	 *完成订单
	 */
	public static int orderCount = 0;
	/**
	 *执业年限
	 */
	public static String grade = "";
	/**
	 *用户性别
	 */
	public static String sex = "男";
	/**
	 *用户年龄
	 */
	public static String age = "";
	/**
	 * 当前地址
	 */
	public static String address = "";
	/**
	 *用户公司
	 */
	public static String company = "";
	/**
	 *用户职业
	 */
	public static String profession = "";
	/**
	 *用户头像
	 */
	public static String head = "";
	/**
	 *用户经营范围
	 */
	public static String business = "";
	/**
	 *用户签名
	 */
	public static String sign = "";
	/**
	 *执业证号
	 */
	public static String num = "";
	/**
	 * 当前律师的经纬度
	 */
	public static LatLng latLng;
	/**
	 * 当前律师的所在地
	 */
	public static String snippet;
	/**
	 * 地理编码定位所需城市id
	 */
	public static int provinceId;//地理编码定位城市用的id

}
