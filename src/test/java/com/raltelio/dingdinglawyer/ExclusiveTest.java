/*
 * Drives the exclusive-lawyer flow from the map through to payment. An unknown scanned code is
 * refused and the screen closes. A confirmed order is cancelled with the back key and then
 * confirmed again. The lawyer side then starts the second order, finishes it at 300 and lowers the
 * fee to 250, and it is paid from the balance. open reaches the screen from the map's bottom bar,
 * and confirm places an order and checks its type and waiting tip. Each call to confirm first
 * waits for the order button itself, so it can follow a cancel.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 专属 (J37): a lawyer's QR code from the map's bottom bar, the request, the service and its payment. */
public class ExclusiveTest extends AppTest {

	@Test
	public void j37ExclusiveLawyerByQrCode() throws Exception {
		register("陈九", "8001", "13700000009", 119.3, 26.08, 300);
		MapAct map = map("13900000037");
		// An unregistered code still opens the screen; the error dialog's middle button is what
		// closes it.
		ExclusiveLawyer unknown = open(map, "9999");
		assertEquals("扫描的二维码不存在", dialogMsg());
		dialog().findViewById(R.id.btn_mid).performClick();
		assertTrue(unknown.isFinishing());

		ExclusiveLawyer act = open(map, "8001");
		until(() -> text(act, R.id.tv_worth).length() > 0); // the lawyer's card comes with the reply
		assertEquals("身价300元/小时", text(act, R.id.tv_worth));
		confirm(act);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否要取消订单", dialogMsg());
		dialog().findViewById(R.id.btn_sure).performClick();
		// The cancel sets the newest order's status to 1 and brings the order button back, which
		// the second confirm then presses.
		until(() -> act.findViewById(R.id.btn_ok) != null && newestOrder().getInt("uo_status") == 1);

		confirm(act);
		lawyer("start", "");
		until(() -> text(act, R.id.tv_tip).equals("陈律师正在为您服务！"));
		lawyer("finish", "account=300");
		until(() -> act.findViewById(R.id.tv_payMoney) != null);
		assertEquals("应付金额:300.0元", text(act, R.id.tv_payMoney));
		lawyer("editfee", "account=250");
		push("action.onExclusivePaymoneyChange", "{\"paymoney\":250}");
		// Checked straight after the push, with no wait, so the screen must change the shown
		// amount from 300.0 to 250.0 as it handles the pushed message.
		assertEquals("应付金额:250.0元", text(act, R.id.tv_payMoney));
		act.findViewById(R.id.btn_pay).performClick();
		payFromBalance(act, 250);
		until(act::isFinishing);
		assertEquals(1, newestOrder().getInt("uo_paystatus"));
	}

	/** 专属 on the map's bottom bar, the scanner sees this code, and the exclusive-lawyer screen opens. */
	private ExclusiveLawyer open(MapAct map, String code) throws Exception {
		// Selecting near first makes the exclusive tap a fresh selection of that radio button, so
		// the scanner starts again even when exclusive was the last mode used.
		map.findViewById(R.id.rb_near).performClick();
		map.findViewById(R.id.rb_exclusive).performClick();
		scan(map, code);
		return start(ExclusiveLawyer.class, next(map));
	}

	/** 确认专属: a type 1 order to the lawyer, waiting for the lawyer to start. */
	private void confirm(ExclusiveLawyer act) throws Exception {
		until(() -> act.findViewById(R.id.btn_ok) != null);
		act.findViewById(R.id.btn_ok).performClick();
		// The order counts as placed once the newest order has status 0 and the latest dialog has
		// closed, so tip and type are read only after the request has finished.
		until(() -> newestOrder() != null && newestOrder().getInt("uo_status") == 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, newestOrder().getInt("uo_type"));
		assertEquals("等待陈律师开始服务!", text(act, R.id.tv_tip));
	}
}
