/*
 * Turns second or millisecond counts and epoch times into display strings.
 */
package com.raltelio.dingdinglawyer.util;

import java.text.SimpleDateFormat;

public class DateUtil {
	/**
	 * Gives minutes and seconds with no zero padding; for example, 125 becomes "2:5".
	 */
	public static String parseTime(int second) {
        int min = second / 60;
        int sec = 0;
        if (second % 60 != 0) {
        	sec = second % 60;
        }
        return min + ":" + sec;
    }
	
	public static String formatTime(long ms) {
        // 毫秒
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Each step subtracts the larger units before dividing, so 90061000 ms splits into 1 day,
        // 1 hour, 1 minute and 1 second.
        Long day = ms / dd.intValue();
        Long hour = (ms - day * dd.intValue()) / hh.intValue();
        Long minute = (ms - day * dd.intValue() - hour * hh.intValue()) / mi.intValue();
        Long second = (ms - day * dd.intValue() - hour * hh.intValue() - minute * mi.intValue()) / ss.intValue();

        StringBuffer sb = new StringBuffer();
        // Zero units are left out, so 3600000 ms gives "1小时" and anything under 1000 ms gives an
        // empty string.
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        if (second > 0) {
            sb.append(second + "秒");
        }
        return sb.toString();
    }
	
	public static String formatData(long milliseconds) {
		// Uses the device's default time zone.
		SimpleDateFormat  time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		return time.format(milliseconds);
	}

}
