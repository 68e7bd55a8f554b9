package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's IWXAPI (made by WXAPIFactory, which says how it answers). */
public interface IWXAPI {

	/**
	 * The SDK's IWXAPI also has registerApp and isWXAppInstalled; this stub has neither.
	 */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
