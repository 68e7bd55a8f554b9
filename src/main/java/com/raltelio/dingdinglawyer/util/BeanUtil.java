/*
 * Copies server JSON into the static fields of User, OrderLawyerInfo and Order, which other code
 * then reads. Each getString, getInt or getDouble on an absent key throws JSONException, which the
 * methods pass on to the caller. Fields already copied before the failing key keep their new
 * values. Only keys checked with has are optional.
 */
package com.raltelio.dingdinglawyer.util;

import android.content.Context;

import cn.melsavel.util.SPUtil;

import com.amap.api.maps.model.LatLng;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanUtil {
	// 解析用户信息
	public static void setUserData(Context ctx, JSONObject jUser)throws JSONException {
		// 绑定用户信息
		User.id = jUser.getString("u_id");
		User.phone = jUser.getString("u_phone");
		//保存登录信息
		SPUtil.saveBoolean("isLogin", true);
		SPUtil.saveString("phone", User.phone);
		User.balance = (float) jUser.getDouble("u_account");
		User.orderCount = jUser.getInt("u_sulordercount");
		User.totleCredits = jUser.getInt("u_totlescore");
		User.credits = jUser.getInt("u_usescore");
		User.grade = jUser.getString("ug_name");
		User.head = AppUrl.IP_URL + jUser.getString("u_headurl");
		User.nickName = jUser.getString("u_nickname");
		User.business = jUser.getString("u_industry");
		User.age = jUser.getString("u_age");
		// Any u_sex other than 1, including 0, maps to 女.
		User.sex = jUser.getInt("u_sex") == 1 ? "男" : "女";
		User.sign = jUser.getString("u_sign");
		User.company = jUser.getString("u_company");
		User.profession = jUser.getString("u_position");
		User.num = jUser.getString("u_dingdingnumber");
		User.realNameStatus = jUser.getInt("u_isrealname");
		// 绑定地址信息
		User.provinceId = jUser.getInt("pro_id");
		int cityId = jUser.getInt("city_id");
		// The address is rebuilt only when both ids are nonzero; otherwise User.address keeps its
		// previous value. The database is opened for the two lookups and then closed.
		if (User.provinceId != 0 && cityId != 0) {
			DBManager db = new DBManager(ctx);
			String cityName = db.queryCityById(cityId);
			String proviceName = db.queryProvinceById(User.provinceId);
			User.address = proviceName + "  " + cityName;
			db.closeDB();
		}
	}

	/**
	 * 设置被预约律师信息
	 * 
	 * @param lawyerInfo
	 * @throws JSONException
	 */
	public static void setOrderLawyerData(JSONObject lawyerInfo)throws JSONException {
		OrderLawyerInfo.head = AppUrl.IP_URL + lawyerInfo.getString("l_headico");
		// An id longer than 11 characters keeps its first 5 characters, then "*****", then
		// everything from index 11 on. For example, "12345678901234567" becomes
		// "12345*****234567". Shorter ids are shown unchanged.
		String lawyerNO = lawyerInfo.getString("l_zycard");
		if (lawyerNO.length() > 11) {
			OrderLawyerInfo.lawyerNO = lawyerNO.substring(0, 5) + "*****"
					+ lawyerNO.substring(11, lawyerNO.length());
		} else {
			OrderLawyerInfo.lawyerNO = lawyerNO;
		}
		String name = lawyerInfo.getString("l_name");
		// An empty name leaves OrderLawyerInfo.name as it was; otherwise only the first character
		// is kept, followed by 律师.
		if (name.length() > 0)
			OrderLawyerInfo.name = name.substring(0, 1) + "律师";

		OrderLawyerInfo.orderCount = lawyerInfo.getString("l_totleordercount");
		OrderLawyerInfo.phone = lawyerInfo.getString("l_phone");
		OrderLawyerInfo.lawyerId = lawyerInfo.getString("l_id");
		OrderLawyerInfo.credits = lawyerInfo.getInt("l_totlescore"); // 律师积分
		OrderLawyerInfo.workYear = lawyerInfo.getInt("l_zyyear");

		// When l_excmoney is absent, worth keeps its previous value.
		if (lawyerInfo.has("l_excmoney")) {
			OrderLawyerInfo.worth = lawyerInfo.getString("l_excmoney") + "元/小时";
		}
		// Maps the praise percentage to stars: 100 gives 5, 80 to 99 gives 4, 60 gives 3, 40 gives
		// 2, 20 gives 1, and anything below 20 gives 0. For example, 85 gives 4.
		int rate = lawyerInfo.getInt("l_praise");

		if (rate == 100) {
			OrderLawyerInfo.starCount = 5;
		} else if (rate >= 80) {
			OrderLawyerInfo.starCount = 4;
		} else if (rate >= 60) {
			OrderLawyerInfo.starCount = 3;
		} else if (rate >= 40) {
			OrderLawyerInfo.starCount = 2;
		} else if (rate >= 20) {
			OrderLawyerInfo.starCount = 1;
		} else {
			OrderLawyerInfo.starCount = 0;
		}
		OrderLawyerInfo.praise = rate;
	}

	// 获取订单详情
	public static void setOrderData(JSONObject jOrder) throws JSONException {
		Order.oid = jOrder.getString("o_id");
		Order.uoid = jOrder.getString("uo_id");
		Order.bonus = jOrder.getInt("uo_bonus");
		Order.status = jOrder.getInt("uo_status");
		// Status 1 together with cancel status 3 is remapped to 6.
		if (Order.status == 1 && jOrder.getInt("uo_canclestatus") == 3) {
			Order.status = 6; // 律师拒绝订单
		}
		Order.isFirstpay = jOrder.getInt("uo_payway") == 1;
		if (jOrder.has("paytime")) {
			Order.reSecond = jOrder.getInt("paytime");
		}
		// 订单信息
		Order.msgText = jOrder.getString("uo_textmsg");
		Order.sendType = jOrder.getInt("uo_type"); // 1:专属 2:附近 3:指定 4:自选电询
													// 5:抢单电询 6:预约
		Order.recordUrl = jOrder.getString("uo_voice");
		Order.isPayed = jOrder.getInt("uo_paystatus") == 1;
		// 订单详情-状态3
		Order.waitTimeOut = jOrder.getInt("giveup_time");
		Order.waitTime = jOrder.getInt("clong_time"); // 已经等待的
		// Caps the elapsed wait at the timeout; for example, clong_time 200 with giveup_time 180
		// stores 180.
		if (Order.waitTime > Order.waitTimeOut) {
			Order.waitTime = Order.waitTimeOut;
		}
		// 订单状态4
		Order.isOrderOver = Order.status == 4 && Order.isPayed;
		Order.isRecorded = Order.recordUrl.equals("") ? false : true;
		if (jOrder.has("long_time")) {
			// 定时器秒数
			Order.serverTime = DateUtil.formatTime(jOrder.getInt("long_time") * 1000);
		}
		Order.startTime = jOrder.getString("begin_date");
		// 订单计费
		Order.payMoeny = jOrder.getInt("uo_account");
		// The order's coordinates overwrite the user's stored location.
		User.latLng=new LatLng(jOrder.getDouble("uo_lat"),jOrder.getDouble("uo_lng"));
	}
}
