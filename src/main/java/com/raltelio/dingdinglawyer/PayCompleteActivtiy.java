/*
 * Stores the optional payMoney extra in the static Order.payMoeny, then picks a fragment from
 * static Order state. FirstPayCompletetFragment is shown when Order.isFirstpay is set and
 * Order.status is not 4; otherwise AfterPayCompletetFragment is shown.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.fragment.AfterPayCompletetFragment;
import com.raltelio.dingdinglawyer.fragment.FirstPayCompletetFragment;

/**
 * 支付完成: a prepayment before the service ends shows FirstPayCompletetFragment; a payment after
 * the service shows AfterPayCompletetFragment (from there the comment page).
 */
public class PayCompleteActivtiy extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_complete);
		setTitle("支付完成");
		String payMoney = getIntent().getStringExtra("payMoney");
		if (payMoney != null) {
			// parseFloat throws on text that is not a number. A missing extra leaves the previous
			// value in place.
			Order.payMoeny = Float.parseFloat(payMoney);
		}
		if (Order.isFirstpay && Order.status != 4) {
			replace(new FirstPayCompletetFragment());
		} else {
			replace(new AfterPayCompletetFragment());
		}
	}
}
