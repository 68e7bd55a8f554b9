/*
 * Builds the order string from the given fields and a notify_url chosen by kind. PayTask.pay
 * blocks, so it runs on a new thread. The outcome is posted to the activity's UI thread, where
 * subclasses handle it in onSuccess or onError.
 */
package com.raltelio.dingdinglawyer.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.raltelio.dingdinglawyer.bean.AppUrl;

/**
 * 支付宝支付: pays through PayTask off the main thread, then calls onSuccess (resultStatus 9000) or
 * onError on the main thread. kind 1 = lawyer fee order, 2 = balance top-up (its notify URL).
 */
public abstract class PayUtil {
	private Activity activity;

	public PayUtil(Activity activity) {
		this.activity = activity;
	}

	public abstract void onSuccess();

	public abstract void onError();

	public void pay(String outTradeNo, String subject, String body, String totalFee, int kind) {
		// Every value is wrapped in double quotes as given; any kind other than 1 uses
		// alipayrecharge.
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + AppUrl.IP_URL + "/index.php/Home/Testcallback/"
				+ (kind == 1 ? "alipayorder" : "alipayrecharge") + "\"";
		new Thread() {
			@Override
			public void run() {
				// Blocks this worker thread until the payment screen returns its result string.
				final String result = new PayTask(activity).pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only text containing resultStatus={9000} counts as success; every other
						// result goes to onError.
						if (result.contains("resultStatus={9000}")) {
							onSuccess();
						} else {
							onError();
						}
					}
				});
			}
		}.start();
	}
}
