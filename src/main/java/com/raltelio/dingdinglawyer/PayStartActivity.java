/*
 * Shows the lawyer and the order to be paid, asks the server how the price splits between coupon,
 * balance and external payment, then pays. setData fills the lawyer views from static
 * OrderLawyerInfo and posts "order_pay_data". Its reply sets coupon, surplus, lastPayMoney,
 * lastCostMoney and couponid, which onClick and both pay paths read later. A positive lastPayMoney
 * goes through Alipay or WeChat; otherwise onPaySuccess settles with coupon and balance alone. A
 * MsgReceiver set up in initView finishes the screen on close or timeout actions and is destroyed
 * in onDestroy.
 */
package com.raltelio.dingdinglawyer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.MsgReceiver;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.alipay.PayUtil;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.StrUtil;
import com.raltelio.dingdinglawyer.wxpay.WxPayUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStartActivity extends BaseBackActivity implements View.OnClickListener {

	private ImageView iv_head;
	private TextView tv_phone, tv_name, tv_num, tv_orderinfo;
	private RatingBar rb_lawyerEvaluation;
	private TextView tv_cost, tv_kims, tv_balance, tv_pay;
	private RelativeLayout rl_alpay, rl_wechat;
	CheckBox cb_payAlipay, cb_payWeiXin;
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_start);
		setTitle("支付详情");
		initView();
	}

	private void setData() {
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_orderinfo.setText(OrderLawyerInfo.orderCount + "单");
		tv_name.setText(OrderLawyerInfo.name);
		tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);

		// The full order price, shown unchanged; the amount actually charged comes from the
		// server's "user_pay".
		totalCostMoney = Order.payMoeny;

		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		
		Map<String, String> params = getBaseParams("order_pay_data");
		params.put("u_id", User.id);
		params.put("o_id", Order.oid);

		sendPost(AppUrl.IP_URL + "/index.php/Home/Testcallback/order_pay_data", params, "请稍后…", new CallBack() {
			@Override
			public void str(String str) {
				try {
					JSONObject jObj = new JSONObject(str);
					// getDouble throws on a missing key, which skips all the setText calls that
					// follow and leaves the later fields at zero.
					coupon = jObj.getDouble("ucou_amount");
					tv_kims.setText(coupon + "元");
					surplus = jObj.getDouble("u_account");
					tv_balance.setText(surplus + "元");
					lastPayMoney = jObj.getDouble("user_pay");
					lastCostMoney = jObj.getDouble("use_account");
					// "ucou_id" is optional; without it couponid stays 0, and 0 is what both pay
					// paths send.
					if (jObj.has("ucou_id")) {
						couponid = jObj.getInt("ucou_id");
					}
					tv_cost.setText(totalCostMoney + "元");
					tv_pay.setText(lastPayMoney + "元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	float totalCostMoney;
	/** 优惠卷金额 **/
	private double coupon;
	/** 余额金额 **/
	private double surplus;
	/** 支付方式金额 **/
	private double lastPayMoney = 0;
	/** 使用余额金额 **/
	private double lastCostMoney = 0;

	private void initView() {

		ViewUtil.scaleContentView((ViewGroup) findViewById(R.id.scale));

		iv_head = findView(R.id.iv_head);
		tv_phone = findView(R.id.tv_phone);

		tv_phone.setText(StrUtil.hidePhoneNum(OrderLawyerInfo.phone));
		tv_name = findView(R.id.tv_name);
		tv_num = findView(R.id.tv_num);
		tv_orderinfo = findView(R.id.tv_orderinfo);
		rb_lawyerEvaluation = findView(R.id.rb_lawyerEvaluation);
		tv_cost = findView(R.id.tv_cost);
		tv_kims = findView(R.id.tv_kims);
		tv_balance = findView(R.id.tv_balance);
		tv_pay = findView(R.id.tv_pay);
		rl_alpay = findView(R.id.rl_alpay);
		rl_alpay.setOnClickListener(this);
		cb_payAlipay = (CheckBox) findViewById(R.id.cb_payAlipay);
		rl_wechat = findView(R.id.rl_wechat);
		rl_wechat.setOnClickListener(this);
		cb_payWeiXin = (CheckBox) findViewById(R.id.cb_payWeiXin);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		setData();
		msgReceiver = new MsgReceiver() {
			@Override
			public void onReceiveMsg(Context context, Intent intent) {
				finish();
			}
		};

		msgReceiver.addAction(Action.CLOSE_ACTIVITY);
		// Both actions lead to the same finish() in onReceiveMsg.
		msgReceiver.addAction(Action.ON_ORDER_PAY_TIME_OUT, true);
		
	}

	private MsgReceiver msgReceiver;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send:

			// Success text always ends in "元", so "-" means the pricing reply never set
			// tv_balance, and paying is refused rather than using zeroed amounts.
			if (tv_balance.getText().toString().equals("-")) {
				Toast.show("请勿非法操作");
				return;
			}
			// For example, if the server returns user_pay 30.0, then 30.0 is charged externally; 0
			// means coupon and balance cover the order.
			if (lastPayMoney > 0) {
				// Anything other than a checked Alipay box goes to WeChat, including when neither
				// box is checked.
				if (cb_payAlipay.isChecked()) {
					sendAliPay();

				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("u_id", User.id);
					map.put("o_id", Order.oid);
					sendPost(AppUrl.IP_URL + "/index.php/Home/Testcallback/wxorderpay", map, "请稍候…", new CallBack() {

						@Override
						public void str(String s) {
							// An empty reply shows an error dialog, but a non-empty reply missing
							// any field is only logged. WxPayUtil is constructed for its effect
							// and is not kept.
							if (s.length() > 0) {
								JSONObject jObj;
								try {
									jObj = new JSONObject(s);
									JSONObject jData = jObj.getJSONObject("data");
									PayReq req = new PayReq();
									req.appId = jData.getString("appid");
									req.partnerId = jData.getString("partnerid");
									req.prepayId = jData.getString("prepayid");
									req.nonceStr = jData.getString("noncestr");
									req.timeStamp = jData.getString("timestamp");
									req.packageValue = jData.getString("package");
									req.sign = jData.getString("sign");
									req.extData = "app data";
									new WxPayUtil(PayStartActivity.this, req);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								getDialog().showCancle("服务器请求错误");
							}

						}
					});
				}
			} else {
				// 不用网络支付
				onPaySuccess();

			}

			break;
		case R.id.rl_alpay:
			Toast.show("已选择支付宝");
			// The row clicks keep the two checkboxes mutually exclusive; only the Alipay row also
			// shows a toast.
			cb_payAlipay.setChecked(true);
			cb_payWeiXin.setChecked(false);

			break;

		case R.id.rl_wechat:
			cb_payAlipay.setChecked(false);
			cb_payWeiXin.setChecked(true);

			break;

		default:
			break;
		}
	}

	private void sendAliPay() {
		// pay gets the order id, a subject, a "|"-joined string of user id, coupon id and balance
		// amount, and the external amount. For example, user 7, coupon 3 and balance 5.0 give
		// "7|3|5.0".
		new PayUtil(this) {

			// **支付宝**
			@Override
			public void onSuccess() {
				
				// This is the same broadcast sequence as onPaySuccess, but PayCompleteActivtiy
				// gets no payMoney extra here.
				App.sendMsg(new Intent(Action.SET_POP_CANCLE_PAY_TIME));

				// A first payment marks the order paid and announces it; later payments dismiss
				// the popup and end the post-payment state instead.
				if (Order.isFirstpay) {// 首次支付成功
					Order.isPayed = true;// 已经支付

					App.sendMsg(new Intent(Action.SET_FIRST_PAY_SUCCESS));
					// 首次支付后，应该更新在线咨询的页面
					App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
				} else {
					App.sendMsg(new Intent(Action.SET_POP_DISMISS));
					App.sendMsg(new Intent(Action.SET_AFTER_PAY_OVER));
				}


				Intent i = new Intent(PayStartActivity.this, PayCompleteActivtiy.class);
				startActivity(i);
				finish();
			}

			// **支付宝**
			@Override
			public void onError() {
				//删除支付记录
				Map<String, String> params = getBaseParams("del_pay");
				// The order id goes in as "ar_id", and no callback is given, so the result of the
				// deletion is ignored.
				params.put("ar_id", Order.oid);
				sendPost(AppUrl.DATA_URL, params, null);
			}
		}.pay(Order.oid, "律师服务费", User.id + "|" + couponid + "|" + lastCostMoney, lastPayMoney + "", 1);
	}

	/**
	 * Stays 0 unless the pricing reply held "ucou_id".
	 */
	int couponid;

	private void onPaySuccess() {
		Map<String, String> params = getBaseParams("user_pay");
		params.put("u_id", User.id);
		params.put("o_id", Order.oid);
		params.put("ucou_id", couponid + "");
		// Doubles are sent as Java formats them, for example 5.0 rather than 5.
		params.put("surplus", lastCostMoney + "");
		params.put("paymoney", lastPayMoney + "");

		sendPost(AppUrl.DATA_URL, params, new CallBack() {
			@Override
			public void str(String str) {
				try {
					JSONObject jObj = new JSONObject(str);
					Toast.show(jObj.getString("msg"));
					// Only status 1 is paid: any other reply leaves this screen up, unpaid.
					if (jObj.getInt("status") != 1) return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// Reached only after a status 1 reply, so the broadcasts and navigation never run
				// for a refused or unparsable payment.
				App.sendMsg(new Intent(Action.SET_POP_CANCLE_PAY_TIME));

				if (Order.isFirstpay) {//首次支付成功
					Order.isPayed = true;//已经支付

					App.sendMsg(new Intent(Action.SET_FIRST_PAY_SUCCESS));
					//首次支付后，应该更新在线咨询的页面
					App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
				} else {
					App.sendMsg(new Intent(Action.SET_POP_DISMISS));
					App.sendMsg(new Intent(Action.SET_AFTER_PAY_OVER));
				}

				Intent i = new Intent(PayStartActivity.this, PayCompleteActivtiy.class);
				// This passes the full order price, not the amount charged externally.
				i.putExtra("payMoney", totalCostMoney + "");
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initView always creates msgReceiver during onCreate, so it is set here.
		msgReceiver.destroy();
		
	}
}
