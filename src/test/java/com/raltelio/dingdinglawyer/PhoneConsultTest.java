/*
 * Drives a phone consult from the CallLawyer form through the wait for a lawyer, prepay, service
 * and its end, with lawyers registered in each test. consult() logs in, opens the form from the
 * map and keeps its controller in screen. turnWhilePolling can replace that controller, so later
 * steps read the new activity from screen.get(). Lawyer actions come from lawyer(...), and waits
 * from until and ShadowLooper idling. Each outcome is read back from the newest order: its type,
 * lawyer, pay status and the status/cancel pair from state().
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** 电询 (J21-J28): the form on CallLawyer, the wait for a lawyer, prepay, service and its end. */
public class PhoneConsultTest extends AppTest {
	/**
	 * Bytes handed to record(); j21 downloads the uploaded voice file and expects exactly these.
	 */
	private static final byte[] VOICE = "AMR voice".getBytes();
	/** The CallLawyer screen consult() opened. */
	private ActivityController<CallLawyer> screen;

	@Test
	public void j21FormSendsGrabOrderWithTypeTextAndVoice() throws Exception {
		CallLawyer act = consult();
		EditText text = act.findViewById(R.id.et_sendText);
		// 41 copies of one character, one over the limit: the toast fires and the counter stops at
		// 40/40.
		text.setText(new String(new char[41]).replace('\0', '字'));
		assertEquals("字数不能超过40", toast());
		assertEquals("40/40", text(act, R.id.tv_num));
		text.setText("房东不退押金");

		act.findViewById(R.id.tv_regional).performClick();
		pick(R.id.listView2, 1); // 福建省 opens with its cities: 厦门市
		assertEquals("地域:厦门市", text(act, R.id.tv_regional));
		// The picks are kept in the static Order fields the order is sent with.
		assertEquals("13;116", Order.provinceId + ";" + Order.cityId);
		act.findViewById(R.id.tv_counselType).performClick();
		pick(R.id.listView, 2); // 劳动纠纷
		pick(R.id.listView2, 1); // 工伤
		assertEquals("类型:工伤", text(act, R.id.tv_counselType));
		record(act.findViewById(R.id.btn_record), VOICE);
		// The mode is still grab, which is what 下一步 sends here.
		assertEquals("模式:律师抢单", text(act, R.id.tv_sendType));

		act.findViewById(R.id.btn_next).performClick();
		// tv_count appears only on the wait screen, so the order has been created.
		until(() -> act.findViewById(R.id.tv_count) != null);
		JSONObject o = newestOrder();
		// Grab orders are saved as type 5; j23 shows that a chosen lawyer gives type 4.
		assertEquals(5, o.getInt("uo_type"));
		assertEquals("2/202/房东不退押金", o.getString("ct_pid") + "/" + o.getString("ct_id") + "/" + o.getString("uo_textmsg"));
		// The order keeps a relative voice path; fetching it must give back the recorded bytes.
		assertArrayEquals(VOICE, get("http://app-service.example" + o.getString("uo_voice")));
	}

	@Test
	public void j22GrabWaitCountsLawyersCancelsAndGivesUp() throws Exception {
		// Two lawyers at the same spot, so the wait screen counts 2.
		register("张三", "1001", "13700000000", 119.3, 26.08, 200);
		register("李四", "1002", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		act.findViewById(R.id.btn_next).performClick();
		until(() -> act.findViewById(R.id.tv_count) != null && text(act, R.id.tv_count).equals("2"));
		act.findViewById(R.id.btn_cancle).performClick();
		sure("是否要取消订单");
		until(() -> act.findViewById(R.id.btn_next) != null);
		// A cancel by hand leaves cancel code 1; the timeout below leaves 2.
		assertEquals("1/1", state());

		act.findViewById(R.id.btn_next).performClick();
		until(() -> act.findViewById(R.id.tv_count) != null);
		// Idling exactly Order.waitTimeOut seconds runs the wait's timeout.
		ShadowLooper.idleMainLooper(Order.waitTimeOut, TimeUnit.SECONDS);
		dialogShows("律师长时间未接单,订单已自动取消");
		assertEquals("1/2", state());
	}

	@Test
	public void j23ChosenLawyerRefusesOrIsLeftForAGrab() throws Exception {
		String lawyer = register("王五", "2001", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		choose(act);
		// A chosen lawyer makes a type 4 order that already carries that lawyer's id.
		assertEquals("4/" + lawyer, newestOrder().getInt("uo_type") + "/" + newestOrder().getString("l_id"));
		lawyer("refuse", "reason=正在开庭");
		sure("王律师放弃了该订单!是否查看拒绝原因?");
		// Confirming opens a screen that gets the reason as the msg extra.
		assertEquals("正在开庭", next(act).getStringExtra("msg"));
		// After a refusal the form is back in grab mode.
		assertEquals("模式:律师抢单", text(act, R.id.tv_sendType));

		choose(act);
		// Left without an answer for Order.waitTimeOut seconds, the chosen order is offered as a
		// grab; confirming makes it type 5, and the wait screen counts the one lawyer.
		ShadowLooper.idleMainLooper(Order.waitTimeOut, TimeUnit.SECONDS);
		sure("律师长时间未接单,是否转为抢单电询");
		until(() -> newestOrder().getInt("uo_type") == 5 && act.findViewById(R.id.tv_count) != null);
		until(() -> text(act, R.id.tv_count).equals("1"));
		lawyer("accept", "l_id=" + lawyer + "&prepay=0");
		until(() -> act.findViewById(R.id.btn_call) != null);
		assertEquals("王律师", text(act, R.id.tv_name));
	}

	@Test
	public void j22j23AcceptReadAfterThePhoneTurnsShowsTheLawyer() throws Exception {
		String lawyer = register("钱九", "6001", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		act.findViewById(R.id.btn_next).performClick();
		until(() -> act.findViewById(R.id.tv_count) != null);
		lawyer("accept", "l_id=" + lawyer + "&prepay=0");
		// The phone is turned after the accept; the new activity must still reach the lawyer page,
		// so everything after reads screen.get().
		screen = turnWhilePolling(screen);
		until(() -> screen.get().findViewById(R.id.btn_call) != null);
		screen.get().findViewById(R.id.btn_cancle).performClick();
		sure("是否要取消订单");
		until(() -> screen.get().findViewById(R.id.btn_next) != null);

		// The same turn, this time with a chosen-lawyer order.
		choose(screen.get());
		lawyer("accept", "l_id=" + lawyer + "&prepay=0");
		screen = turnWhilePolling(screen);
		until(() -> screen.get().findViewById(R.id.btn_call) != null);
		assertEquals("钱律师", text(screen.get(), R.id.tv_name));
	}

	@Test
	public void j24PrepayCountsDownToCancelOrIsPaidFromBalance() throws Exception {
		String lawyer = register("赵六", "3001", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		// pay_time=60 starts a 60-second pay countdown on the accepted screen.
		accepted(act, lawyer, "prepay=1&account=100&pay_time=60");
		assertEquals("100.0元", text(act, R.id.tv_prePay));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After one second the clock reads 00:5x.
		assertTrue(text(act, R.id.tv_reTime).matches("支付倒计时 00:5\\d"));
		// Another 60 seconds runs the countdown out, which cancels the order with the same code as
		// a wait timeout.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		until(() -> act.findViewById(R.id.btn_next) != null);
		assertEquals("1/2", state());

		// The form is back after the cancel, so the same lawyer can accept again.
		accepted(act, lawyer, "prepay=1&account=100");
		act.findViewById(R.id.btn_payOrder).performClick();
		payFromBalance(act, 100);
		// btn_call1 shows only once the prepay is paid.
		until(() -> act.findViewById(R.id.btn_call1) != null);
		assertEquals(1, newestOrder().getInt("uo_paystatus"));
	}

	@Test
	public void j25j26ServiceEndsUnpaid() throws Exception {
		CallLawyer act = unpaid();
		// account=80 from unpaid() is shown as the service fee.
		assertEquals("服务费用80.0元", text(act, R.id.tv_price));
		act.findViewById(R.id.btn_pay).performClick();
		// Paying goes to the pay screen, refusing goes to NoPayAct.
		assertEquals(PayStartActivity.class.getName(), next(act).getComponent().getClassName());
		act.findViewById(R.id.btn_noPay).performClick();
		assertEquals(NoPayAct.class.getName(), next(act).getComponent().getClassName());
	}

	@Test
	public void j27PrepaidServiceEndsOnThePaidPage() throws Exception {
		String lawyer = register("周八", "5001", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		accepted(act, lawyer, "prepay=1&account=100");
		act.findViewById(R.id.btn_payOrder).performClick();
		payFromBalance(act, 100);
		lawyer("start", "");
		lawyer("finish", "");
		// On a prepaid order the finish shows btn_ok with the prepaid 100 as the fee, not the
		// unpaid page's buttons.
		until(() -> act.findViewById(R.id.btn_ok) != null);
		assertEquals("费用:100.0元", text(act, R.id.tv_price));
		act.findViewById(R.id.btn_ok).performClick();
		assertEquals(PayCompleteActivtiy.class.getName(), next(act).getComponent().getClassName());
	}

	@Test
	public void j28RefusalToPayNeedsAReason() throws Exception {
		CallLawyer act = unpaid();
		act.findViewById(R.id.btn_noPay).performClick();
		NoPayAct no = start(NoPayAct.class, next(act));
		// An empty reason is refused with a toast.
		no.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入您拒绝支付的理由", toast());
		((EditText) no.findViewById(R.id.et_mysign)).setText("电话没有打通");
		no.findViewById(R.id.btn_send).performClick();
		// Sending a reason finishes both NoPayAct and the unpaid page behind it.
		until(() -> no.isFinishing() && act.isFinishing());
		assertEquals("提交成功", toast());
		// refuse_why keeps the reason as typed.
		assertEquals("电话没有打通", newestOrder().getString("refuse_why"));
	}

	/** Logs in and opens 电询 from the map's bottom bar, once its consult types are loaded. */
	private CallLawyer consult() throws Exception {
		MapAct map = map("13900000021");
		// The form is opened only after User.city is filled.
		until(() -> !User.city.isEmpty());
		map.findViewById(R.id.rb_tell).performClick();
		// setup() runs the whole create-to-resume sequence; the controller is kept in screen.
		screen = Robolectric.buildActivity(CallLawyer.class, next(map)).setup();
		// Runs what the form posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		CallLawyer act = screen.get();
		// This listener is the signal that the form is ready.
		until(() -> act.findViewById(R.id.tv_counselType).hasOnClickListeners());
		return act;
	}

	/** 自选律师 on the form, then 选择 on the one lawyer RankingActivity lists; returns once the order waits. */
	private void choose(CallLawyer act) throws Exception {
		act.findViewById(R.id.tv_sendType).performClick();
		// Item 1 in the mode list is 自选律师, so 下一步 opens RankingActivity instead of the wait
		// screen.
		pick(0, 1);
		act.findViewById(R.id.btn_next).performClick();
		RankingActivity rank = start(RankingActivity.class, next(act));
		ListView list = rank.findViewById(R.id.lv_query);
		// The tests that call this register one lawyer, so the list must hold exactly one row.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row's view is taken from the adapter and its 选择 button tapped.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ok).performClick();
		// tv_name1 marks the form's wait on a chosen lawyer.
		until(() -> rank.isFinishing() && act.findViewById(R.id.tv_name1) != null);
	}

	/** A grab order accepted at 80 without prepay, then served and finished on the stand-in: the unpaid page. */
	private CallLawyer unpaid() throws Exception {
		String lawyer = register("孙七", "4001", "13700000000", 119.3, 26.08, 200);
		CallLawyer act = consult();
		accepted(act, lawyer, "prepay=0&account=80");
		assertEquals("孙律师", text(act, R.id.tv_name));
		lawyer("start", "");
		lawyer("finish", "");
		// btn_noPay appears on the unpaid page once the finish is read.
		until(() -> act.findViewById(R.id.btn_noPay) != null);
		return act;
	}

	/** 下一步 on the form in grab mode, and the lawyer accepts with these terms. */
	private void accepted(CallLawyer act, String lawyer, String terms) throws Exception {
		act.findViewById(R.id.btn_next).performClick();
		until(() -> act.findViewById(R.id.tv_count) != null);
		lawyer("accept", "l_id=" + lawyer + "&" + terms);
		// tv_count goes away when the accept is read, so the accepted page is showing.
		until(() -> act.findViewById(R.id.tv_count) == null);
	}

	/** The newest order's status and cancel code on the stand-in, e.g. "1/2". */
	private String state() throws Exception {
		JSONObject o = newestOrder();
		// Status first, then the cancel code: j22 expects 1/1 for a cancel by hand and 1/2 for a
		// timeout.
		return o.getInt("uo_status") + "/" + o.getInt("uo_canclestatus");
	}
}
