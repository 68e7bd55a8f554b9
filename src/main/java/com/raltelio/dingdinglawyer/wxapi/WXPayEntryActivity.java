/*
 * Handles the WeChat payment result that the app is launched with and sends the user to the next
 * step. Both onCreate and onNewIntent pass the incoming intent to the IWXAPI, which calls onResp
 * back with the result. For a successful pay, onResp reads the shared static Order fields to
 * choose which app-wide actions to broadcast and whether to open the pay-complete screen. Other
 * outcomes show a dialog that cannot be cancelled and whose middle button closes the activity.
 */
package com.raltelio.dingdinglawyer.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;

import com.raltelio.dingdinglawyer.PayCompleteActivtiy;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseBackActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_pay_complete);
		setTitle("支付结果");
		// api must be set here, because onNewIntent uses it later without checking it.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result now being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay-by-WeChat command
		if (resp.getType() == 5) {
			// 0 is success and -2 is a cancel; any other code falls to the last branch, which
			// shows the code in the message.
			if (resp.errCode == 0) {
				//支付成功
				if (Order.status == 2 || Order.status == 4) {
					App.sendMsg(new Intent(Action.CLOSE_ACTIVITY));
					if (Order.isFirstpay) {//首次支付并接入在线客服
						// isPayed is set before the broadcasts go out, so receivers already see it
						// as true.
						Order.isPayed = true;
						App.sendMsg(new Intent(Action.SET_FIRST_PAY_SUCCESS));
						App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
					} else {
						App.sendMsg(new Intent(Action.SET_POP_DISMISS));
						App.sendMsg(new Intent(Action.SET_AFTER_PAY_OVER));
					}
					startActivity(new Intent(this, PayCompleteActivtiy.class));
					// Finishing keeps the back button from returning to this result page.
					finish();
				} else {
					// For any other Order.status, the success dialog is shown and
					// ON_TOP_UP_SUCCESS is sent, and the page stays open until the button is
					// pressed.
					getDialog()
							.showCancle("支付成功")
							.setOnClickView(R.id.btn_mid, new ClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									}).setCancelable(false);
					App.sendMsg(new Intent(Action.ON_TOP_UP_SUCCESS));
				}
			} else if( resp.errCode == -2){
				getDialog()
				.showCancle("您已取消支付!")
				.setOnClickView(R.id.btn_mid, new ClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setCancelable(false);
			}else{
				getDialog()
						.showCancle("支付失败" + resp.errCode)
						.setOnClickView(R.id.btn_mid, new ClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								}).setCancelable(false);
			}
		}
	}
}
