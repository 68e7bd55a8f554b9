package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes; billing: it answers unpaid.
 * getWXAppSupportAPI answers 570425345, the lowest level the app takes as able to pay (WxPayUtil),
 * so a pay request is sent. sendReq answers on the main thread after the call by starting the
 * app's .wxapi.WXPayEntryActivity with the response in the Intent; handleIntent hands it to the
 * handler as a BaseResp of type 5 (payment) with errCode -1 (failed). Only a test's own call,
 * testPayNext, makes the next answer errCode 0 (paid); no key, date or setting does.
 */
public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxapi.type", EXTRA_ERR_CODE = "wxapi.errCode";

	private static boolean paidNext;

	/**
	 * This stub does not use appId; the SDK keeps it as the app's WeChat id.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public int getWXAppSupportAPI() {
				return 570425345;
			}

			// Any request gets a type 5 payment answer, whatever its type, and true comes back
			// even where the SDK's sendReq gives false.
			public boolean sendReq(BaseReq req) {
				final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_TYPE, 5).putExtra(EXTRA_ERR_CODE, paidNext ? 0 : -1);
				paidNext = false;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE))
					return false;
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp = new BaseResp() {
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** Test hook: the next pay request answers paid (errCode 0). */
	public static void testPayNext() {
		paidNext = true;
	}
}
