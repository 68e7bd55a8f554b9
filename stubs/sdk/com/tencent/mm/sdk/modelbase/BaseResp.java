package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 is success, getType 5 a payment. */
public abstract class BaseResp {

	/**
	 * The SDK's BaseResp also has errStr; this stub keeps only errCode.
	 */
	public int errCode;

	public abstract int getType();
}
