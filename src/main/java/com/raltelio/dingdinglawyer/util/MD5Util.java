package com.raltelio.dingdinglawyer.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 32位小写MD5
 */
public class MD5Util {

	public static String convertToMD5(String str) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
