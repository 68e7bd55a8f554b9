/*
 * Maps order send-type codes "1" to "6" to their labels.
 */
package com.raltelio.dingdinglawyer.util;

public class OrderUtil {
	
	public static String convertOrderSendType2Str(String type) {
		if (type.equals("1")) {
			type = "专属";
		} else if (type.equals("2")) {
			type = "附近";
		} else if (type.equals("3")) {
			type = "指定";
		} else if (type.equals("4")) {
			type = "自选电询";
		} else if (type.equals("5")) {
			type = "抢单电询";
		} else if (type.equals("6")) {
			type = "预约";
		}
		// Unknown codes come back unchanged, and a null argument throws NullPointerException at
		// equals.
		return type;
	}
}
