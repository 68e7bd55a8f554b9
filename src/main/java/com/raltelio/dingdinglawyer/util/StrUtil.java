package com.raltelio.dingdinglawyer.util;

import java.util.regex.Pattern;

public class StrUtil {

	/** 隐藏手机号中间四位, 如 138****1234 */
	public static String hidePhoneNum(String phone) {
		return phone.replaceFirst("(\\d{3})\\d{4}", "$1****");
	}

	/** 是否为手机号 */
	public static boolean isMobileNo(String mobile) {
		return Pattern.matches("1[3-9]\\d{9}", mobile);
	}

	/** 是否包含中文 */
	public static boolean isContainChinese(String str) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}
}
