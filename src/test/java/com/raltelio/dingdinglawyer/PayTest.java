/*
 * Drives paying for an accepted reservation through the pay screen, the Alipay and WeChat answers,
 * the balance and coupon, and the completion screen with its coupon share and comment. Each test
 * starts from map(PHONE) and sends a reservation with ReservationTest.sent. The lawyer set up in
 * registerLawyer accepts it through lawyer(...), and the test follows the screens through
 * next(...) intents. PayTask.testPayNext, WXAPIFactory.testPayNext and ShareSDK.testShareNext are
 * each called just before the tap whose answer they should change. Outcomes are checked on screen
 * and in the order, balance and coupon data read back through newestOrder and api.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import cn.sharesdk.framework.ShareSDK;

import com.alipay.sdk.app.PayTask;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.dialog.PayOrderPopWindow;
import com.raltelio.dingdinglawyer.dialog.SharePopupWindow;
import com.raltelio.dingdinglawyer.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PayTest extends AppTest {
	/**
	 * Same user as ReservationTest's; the topups and coupon lookups below are keyed by this phone.
	 */
	static final String PHONE = ReservationTest.PHONE;
	/**
	 * Lawyer id from registerLawyer: accepted() sends it with every accept, and the comment test
	 * reads that lawyer's comments by it.
	 */
	private String lid;

	@Before
	public void registerLawyer() throws Exception {
		// Runs before every test, so lid is set before any helper sends l_id=lid.
		lid = ReservationTest.wang(this);
	}

	@Test
	public void payRefusesEarlyTapLeavesOnlineRestUnpaidUntilPaidThenCouponAndBalancePay() throws Exception {
		MapAct map = map(PHONE);
		ReservationGrapAct g = accepted(map);
		g.findViewById(R.id.btn_payOrder).performClick();
		// The controller is kept so the same activity can be started and resumed after the early
		// tap.
		ActivityController<PayStartActivity> c = Robolectric.buildActivity(PayStartActivity.class, next(g)).create();
		c.get().findViewById(R.id.btn_send).performClick(); // before the pay data came
		// The tap is refused with this toast instead of starting a payment.
		assertEquals("请勿非法操作", toast());
		final PayStartActivity pay = c.start().resume().visible().get();
		// tv_balance shows "-" until the pay data arrives, so any other text means the amounts
		// below are filled in.
		until(() -> !text(pay, R.id.tv_balance).equals("-"));
		// 30 is the prepay set by accepted().
		assertEquals("30.0元", text(pay, R.id.tv_pay));
		// Without testPayNext the Alipay answer is not a paid one, so this tap leaves the order
		// unpaid and the test goes on to WeChat.
		pay.findViewById(R.id.rl_alpay).performClick();
		pay.findViewById(R.id.btn_send).performClick();
		pay.findViewById(R.id.rl_wechat).performClick();
		pay.findViewById(R.id.btn_send).performClick();
		// WeChat hands over to WXPayEntryActivity; no answer is delivered here, so the order stays
		// unpaid.
		assertEquals(WXPayEntryActivity.class.getName(), next(pay).getComponent().getClassName());
		assertEquals(0, newestOrder().getInt("uo_paystatus"));

		// Makes the next Alipay answer a paid one, so the following tap completes.
		PayTask.testPayNext();
		pay.findViewById(R.id.rl_alpay).performClick();
		pay.findViewById(R.id.btn_send).performClick();
		PayCompleteActivtiy done = start(PayCompleteActivtiy.class, next(pay));
		assertEquals(1, newestOrder().getInt("uo_paystatus"));
		done.findViewById(R.id.iv_coupon).performClick(); // shares a 3元 coupon
		// The window is only waited for, not tapped; the 3元 coupon used on the next order is there
		// without a share.
		share();

		// A second reservation on the same map, again with a 30元 prepay.
		g = accepted(map);
		// 27 plus the 3元 coupon is exactly 30, so the payment below needs both and leaves nothing
		// over.
		lawyer("topup", "phone=" + PHONE + "&amount=27");
		PayStartActivity pay2 = payStart(g);
		// Coupon and balance are shown side by side: 3.0 + 27.0 covers the 30.0 due.
		assertEquals("3.0元 27.0元", text(pay2, R.id.tv_kims) + " " + text(pay2, R.id.tv_balance));
		// With coupon and balance covering the fee, send goes straight to the completion screen,
		// not to a payment app.
		pay2.findViewById(R.id.btn_send).performClick();
		assertEquals(PayCompleteActivtiy.class.getName(), next(pay2).getComponent().getClassName());
		assertEquals(1, newestOrder().getInt("uo_paystatus"));
		// Both were spent: the balance reads 0, and the coupon lookup answers status 0 once the
		// coupon is used.
		assertEquals(0, api("type=user_mymoney&u_id=" + User.id).getJSONObject("data").getInt("u_account"));
		assertEquals(0, api("type=user_coupon&u_phone=" + PHONE).getInt("status"));
	}

	@Test
	public void wechatAnswerUnpaidFailsAndPaidOpensPayComplete() throws Exception {
		PayStartActivity pay = payStart(accepted(map(PHONE)));
		pay.findViewById(R.id.rl_wechat).performClick();
		pay.findViewById(R.id.btn_send).performClick();
		// Without WXAPIFactory.testPayNext the entry activity gets an unpaid answer and shows the
		// failure dialog with code -1.
		start(WXPayEntryActivity.class, next(pay));
		dialogShows("支付失败-1");

		// The next WeChat answer is paid, and WXPayEntryActivity then forwards to the completion
		// screen.
		WXAPIFactory.testPayNext();
		pay.findViewById(R.id.btn_send).performClick();
		WXPayEntryActivity wx = start(WXPayEntryActivity.class, next(pay));
		assertEquals(PayCompleteActivtiy.class.getName(), next(wx).getComponent().getClassName());
	}

	@Test
	public void balancePayTheStandInRefusesLeavesTheOrderUnpaid() throws Exception {
		ReservationGrapAct g = accepted(map(PHONE));
		// 30 covers the prepay exactly, so the pay screen loads with the balance enough.
		lawyer("topup", "phone=" + PHONE + "&amount=30");
		PayStartActivity pay = payStart(g);
		lawyer("editfee", "account=50"); // the fee goes up while the screen shows the balance covering 30元
		// The screen still holds the old 30元, so the refusal comes from the pay request's answer:
		// a toast, no next screen, the pay screen left open and the order unpaid.
		pay.findViewById(R.id.btn_send).performClick();
		until(() -> "余额不足,请选择其他支付方式".equals(toast()));
		assertNull("a refused payment opens no completion screen", shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertEquals(0, newestOrder().getInt("uo_paystatus"));
	}

	@Test
	public void firstPayPageTellsStartAndSharesCoupon() throws Exception {
		ReservationGrapAct g = accepted(map(PHONE));
		lawyer("topup", "phone=" + PHONE + "&amount=30");
		PayStartActivity pay = payStart(g);
		pay.findViewById(R.id.btn_send).performClick();
		PayCompleteActivtiy done = start(PayCompleteActivtiy.class, next(pay));
		// The completion screen shows the amount paid without its unit.
		assertEquals("30.0", text(done, R.id.tv_money));
		// A push with this action alone makes the completion screen tell that service began.
		push("action.onStartServer", null);
		assertEquals("律师已开始服务", toast());

		done.findViewById(R.id.iv_coupon).performClick();
		// The first share ends in the missing-client toast, yet the 3元 coupon is already stored
		// for the user.
		share().getContentView().findViewById(R.id.ll_wechat).performClick();
		until(() -> "没有安装客端".equals(toast()));
		assertEquals("3", api("type=user_coupon&u_phone=" + PHONE).getJSONObject("data").getJSONArray("coupon").getJSONObject(0).getString("ucou_amount"));
		// Lets the next share report success.
		ShareSDK.testShareNext();
		done.findViewById(R.id.iv_coupon).performClick();
		share().getContentView().findViewById(R.id.ll_wechat).performClick();
		until(() -> "分享成功".equals(toast()));
	}

	@Test
	public void afterServicePayThenCommentShowsInLawyersComments() throws Exception {
		MapAct map = map(PHONE);
		final ReservationGrapAct g = start(ReservationGrapAct.class, next(ReservationTest.sent(map)));
		// prepay=0 means nothing is paid up front: the screen offers btn_back, not btn_payOrder,
		// and payment waits for the end of service.
		lawyer("accept", "prepay=0&l_id=" + lid);
		until(() -> g.findViewById(R.id.btn_back) != null);
		g.findViewById(R.id.btn_back).performClick();
		until(() -> shadowOf(app()).getLatestPopupWindow() instanceof PayOrderPopWindow); // the map shows the lawyer
		lawyer("start", "");
		// The lawyer finishes with a fee of 50, which the map's popup shows once it refreshes.
		lawyer("finish", "account=50");
		final View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		until(() -> text(pop, R.id.tv_price).equals("费用:50元")); // 服务完成
		// Tops up exactly the fee so it can be paid from the balance.
		lawyer("topup", "phone=" + PHONE + "&amount=50");
		pop.findViewById(R.id.btn_evaluate).performClick(); // 支 付
		// The map opens the pay step, pay(...) completes it, and the completion screen then shows
		// 50.0.
		final PayCompleteActivtiy done = start(PayCompleteActivtiy.class, next(pay(next(map))));
		assertEquals("50.0", text(done, R.id.tv_money));

		done.findViewById(R.id.iv_comment).performClick();
		// btn_comment exists only once the comment form has opened.
		until(() -> done.findViewById(R.id.btn_comment) != null);
		// Two of the fixed comment items are chosen; their texts lead p_content below.
		done.findViewById(R.id.ll_item1).performClick();
		done.findViewById(R.id.ll_item3).performClick();
		((RatingBar) done.findViewById(R.id.rb_evaluation)).setRating(4);
		((EditText) done.findViewById(R.id.et_evaluation)).setText("律师很专业，解答清楚，态度也好，推荐给大家。律师很专业，解答清楚，态度也好，推荐给大家。");
		// Text over 40 characters raises this toast as soon as it is set.
		assertEquals("字数不能超过40", toast());
		done.findViewById(R.id.btn_comment).performClick();
		until(() -> text(done, R.id.btn_comment).equals("评价完成"));
		// type=29 lists the lawyer's comments; the first entry is checked against what was sent.
		JSONObject c = api("type=29&page=1&l_id=" + lid).getJSONObject("data").getJSONArray("comment").getJSONObject(0);
		assertEquals(4, c.getInt("p_star"));
		// p_content joins the chosen items and the typed text with ';' in the order tapped, read
		// from the field after the length check ran.
		assertEquals(text(done, R.id.tv_item1) + ";" + text(done, R.id.tv_item3) + ";" + text(done, R.id.et_evaluation), c.getString("p_content"));
	}

	/** A reservation sent from this map and accepted by the lawyer with a prepay of 30元: its screen with 支付. */
	private ReservationGrapAct accepted(MapAct map) throws Exception {
		// The reservation screen is started from the intent the map fires after sending.
		final ReservationGrapAct g = start(ReservationGrapAct.class, next(ReservationTest.sent(map)));
		// prepay=1 with account=30 makes every order built here cost 30元 up front.
		lawyer("accept", "prepay=1&account=30&l_id=" + lid);
		// btn_payOrder appears only once the accept has been read, so the order is payable when
		// this returns.
		until(() -> g.findViewById(R.id.btn_payOrder) != null);
		return g;
	}

	/** Taps 支付 and waits for the pay data. */
	private static PayStartActivity payStart(ReservationGrapAct g) throws Exception {
		g.findViewById(R.id.btn_payOrder).performClick();
		return payScreen(next(g));
	}

	/** The share window the coupon icon opens, once it shows. */
	private static PopupWindow share() throws Exception {
		// Both checks are needed: the latest popup may be another kind, or the share window may
		// not yet be showing.
		until(() -> shadowOf(app()).getLatestPopupWindow() instanceof SharePopupWindow && shadowOf(app()).getLatestPopupWindow().isShowing());
		return shadowOf(app()).getLatestPopupWindow();
	}
}
