/*
 * Sends a prepared WeChat PayReq from the given activity. The constructor stores the activity and
 * request and then calls pay, so creating an instance starts the payment at once.
 */
package com.raltelio.dingdinglawyer.wxpay;

import cn.melsavel.net.BaseHttpActivity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */

public class WxPayUtil{

	private IWXAPI api;
	BaseHttpActivity act;
	PayReq req;

	public WxPayUtil(BaseHttpActivity act,PayReq req) {
		api = WXAPIFactory.createWXAPI(act, "WX_APP_ID_PLACEHOLDER");
		this.act=act;
		this.req=req;
		pay();
	}

	public void pay(){
		// minimum WeChat API level that supports payment
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		// When the check fails, a message is shown in the activity's loading dialog and no request
		// is sent.
		if (!isPaySupported) {
			act.getDialog().showLoading("未安装微信或微信版本过低,请先下载安装");
		}else {
			api.sendReq(req);
		}
	}


}
