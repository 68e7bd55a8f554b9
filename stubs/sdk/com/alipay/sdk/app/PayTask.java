package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's PayTask; billing: pay answers unpaid,
 * "resultStatus={6001};memo={用户中途取消};result={}" (the payer left). Only a test's own call,
 * testPayNext, makes the next pay answer "resultStatus={9000};memo={};result={<orderInfo>}";
 * no key, date or setting does. A paid answer first tells the order's notify_url (out_trade_no,
 * total_fee), as the payment service tells the merchant's server.
 */
public class PayTask {

	private static final AtomicBoolean paidNext = new AtomicBoolean();

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidNext.getAndSet(false)) {
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	private static void notifyPaid(String orderInfo) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")).getBytes("UTF-8"));
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key gives "", so an order without notify_url makes the notify fail, which is only
	 * printed; pay still answers paid.
	 */
	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}

	/** Test hook: the next pay answers paid (9000). */
	public static void testPayNext() {
		paidNext.set(true);
	}
}
