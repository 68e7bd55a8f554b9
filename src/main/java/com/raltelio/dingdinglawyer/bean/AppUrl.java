/*
 * Builds the service endpoint addresses by adding ports and paths to IP_URL.
 */
package com.raltelio.dingdinglawyer.bean;

/**
 *APP所用的URL
 */
public class AppUrl {
	
	/**
	 * These fields are not final, and the others were joined when the class loaded, so reassigning
	 * IP_URL later leaves them unchanged.
	 */
	public static String IP_URL="http://app-service.example";
	public static String DATA_URL = IP_URL+"/index.php/Home/Apiuser/index";
	public static String LOC_URL = IP_URL+":81/index.php/Home/Apiuser/index";
	public static String LOC_INFO_URL = IP_URL+":82/index.php/Home/Apiuser/index";
	public static String Login_URL = IP_URL+":83/index.php/home/index/index";
	public static String RECORD_DATA_URL = IP_URL+"/index.php/Home/Apiuser/fileupload";
	
}
