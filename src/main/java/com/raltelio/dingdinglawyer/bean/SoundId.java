package com.raltelio.dingdinglawyer.bean;

/**
 *xml中的soundId
 */
public class SoundId {

	//声音常量
	public static final int ON_ORDERED=0;

}
