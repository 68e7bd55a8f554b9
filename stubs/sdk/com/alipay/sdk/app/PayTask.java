package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Alipay SDK's PayTask; billing: pay answers unpaid,
 * "resultStatus={6001};memo={用户中途取消};result={}" (the payer left). Only a test's own call,
 * testPayNext, makes the next pay answer "resultStatus={9000};memo={};result={<orderInfo>}";
 * no key, date or setting does.
 */
public class PayTask {

	private static final AtomicBoolean paidNext = new AtomicBoolean();

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidNext.getAndSet(false))
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test hook: the next pay answers paid (9000). */
	public static void testPayNext() {
		paidNext.set(true);
	}
}
