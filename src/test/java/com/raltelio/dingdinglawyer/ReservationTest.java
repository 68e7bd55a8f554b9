/*
 * Covers the reservation path from the map: a time from a wheel dialog, then a consulting type and
 * a place, each picked on its own screen whose reply reservation, type and place hand back with
 * result(). Sending requires all three, checked in that order, and opens ReservationGrapAct. That
 * screen counts nearby lawyers while it waits, gives up after three minutes and offers a resend,
 * or shows the accepting lawyer, with a pay countdown when prepayment is asked. The shared helpers
 * sent and wang let other test classes reach the same waiting state.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class ReservationTest extends AppTest {
	/**
	 * One user phone serves every test; each test logs in anew through map(PHONE).
	 */
	static final String PHONE = "13800138100";

	@Test
	public void reservationNeedsTimeTypeAndPlaceAndSendsThem() throws Exception {
		ReservationAct res = reservation(map(PHONE));
		// The empty form shows that time is checked first, then type, then place.
		send(res);
		assertEquals("预约时间不能为空", toast());
		time(res, 1, 9, 5); // 明天 9时 5分
		Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
		tomorrow.add(Calendar.DATE, 1);
		// The field shows hour and minute unpadded (9时5分), while the stored reservationTime below
		// pads them to 09:05:00.
		assertEquals(String.format(Locale.CHINA, "%1$tY年%1$tm月%1$td日9时5分", tomorrow), res.et_time.getText().toString());
		send(res);
		assertEquals("咨询不能为空", toast());
		type(res);
		assertEquals("咨询类型:离婚", res.et_consulting.getText().toString());
		send(res);
		assertEquals("预约地点不能为空", toast());
		place(res);
		assertEquals("福州市三坊七巷", res.et_side.getText().toString());
		send(res);
		assertEquals(ReservationGrapAct.class.getName(), next(res).getComponent().getClassName());
		JSONObject o = newestOrder();
		assertEquals(String.format(Locale.CHINA, "%tF 09:05:00", tomorrow), o.getString("reservationTime"));
		// The picks on ReservationConsultingAct become ct_pid and ct_id, and the tip's point from
		// geocodes becomes uo_lat and uo_lng; a reservation order carries uo_type 6.
		assertEquals("6 1 101 福州市三坊七巷 26.09 119.29", o.getInt("uo_type") + " " + o.getString("ct_pid") + " " + o.getString("ct_id") + " "
				+ o.getString("uo_address") + " " + o.getDouble("uo_lat") + " " + o.getDouble("uo_lng"));
	}

	@Test
	public void placeEditedWithoutTipsIsRefused() throws Exception {
		ReservationAct res = reservation(map(PHONE));
		// An empty geocoder answer means no tip can ever be picked, so btn_sure has only the typed
		// text.
		shadowOf(GeocodeSearch.geocoder(app())).setFromLocation(Collections.<Address>emptyList());
		res.et_side.performClick();
		ReservationQuerySideAct q = start(ReservationQuerySideAct.class, next(res));
		((EditText) q.findViewById(R.id.et_query)).setText("无此地");
		// Tapping sure with typed text but no picked tip shows the address error dialog.
		q.findViewById(R.id.btn_sure).performClick();
		dialogShows("请输入正确的地址");
	}

	@Test
	public void placeTipsFollowTheLatestTextAndATipWithoutAPointKeepsThePicker() throws Exception {
		ReservationAct res = reservation(map(PHONE));
		geocodes("福州市三坊七巷", 26.09, 119.29);
		res.et_side.performClick();
		ReservationQuerySideAct q = start(ReservationQuerySideAct.class, next(res));
		EditText text = q.findViewById(R.id.et_query);
		ListView list = q.findViewById(R.id.lv_subscribe_query);
		text.setText("三坊");
		text.setText("三坊七巷"); // typed on before the tips for 三坊 came
		assertEquals("the list lets go of the old tips at once", 0, list.getCount());
		// Running the main looper delivers the tip lookups; only the reply for the last text may
		// fill the list.
		ShadowLooper.idleMainLooper();
		assertEquals("only the latest text's tips", Arrays.asList("福州市三坊七巷"), rows(list));

		// An Address built this way has an address line but no latitude or longitude set, so its
		// tip has no point to return.
		Address noPoint = new Address(Locale.CHINA);
		noPoint.setAddressLine(0, "福州市无名巷");
		shadowOf(GeocodeSearch.geocoder(app())).setFromLocation(Arrays.asList(noPoint));
		text.setText("无名巷");
		ShadowLooper.idleMainLooper();
		// Clicking that tip must leave the picker open rather than hand back a place without
		// coordinates.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse("a tip with no place found keeps the picker open", q.isFinishing());
	}

	@Test
	public void aNewStartReopensTheWaitingReservation() throws Exception {
		// next consumes this start of ReservationGrapAct, so the second map's next() sees only its
		// own.
		next(sent(map(PHONE)));
		MapAct again = map(PHONE); // logs in anew while the reservation waits for a lawyer
		// The second login finds the order still waiting and opens the waiting screen itself.
		assertEquals(ReservationGrapAct.class.getName(), next(again).getComponent().getClassName());
		assertTrue("the map keeps its bottom bar beneath", again.mapBottomDefaultFragment.isAdded());
	}

	@Test
	public void waitCountsLawyersThenTimesOutAndOffersResend() throws Exception {
		// Two lawyers sit near the reservation's place and one far away; the count of 2 covers the
		// near ones only.
		wang(this);
		register("李律师", "2002", "13911110002", 119.3, 26.08, 100);
		register("赵律师", "2003", "13911110003", 116.4, 39.9, 100);
		ReservationAct res = sent(map(PHONE));
		final ReservationGrapAct g = start(ReservationGrapAct.class, next(res));
		until(() -> text(g, R.id.tv_count).equals("2"));

		ShadowLooper.idleMainLooper(183, TimeUnit.SECONDS); // gives up at 180 s
		until(g::isFinishing);
		// The title's minutes stop at 3 even though 183 seconds passed.
		assertEquals("the wait stops at three minutes", "正在呼叫律师:3分", text(g, R.id.tv_content_title));
		// After the timeout the order is left at uo_status 1 and uo_canclestatus 2.
		assertEquals("1 2", newestOrder().getInt("uo_status") + " " + newestOrder().getInt("uo_canclestatus"));
		// Hands the finished waiting screen's reply to ReservationAct, which asks whether to
		// resend.
		result(res, g);
		sure("长时间没有律师接单,是否重新发送订单");
		assertEquals(ReservationGrapAct.class.getName(), next(res).getComponent().getClassName());
		// Resending makes a new order, so there are two, and the newest waits at uo_status 0.
		assertEquals(0, newestOrder().getInt("uo_status"));
		assertEquals(2, orders().length());

		// The same question appears when the timeout arrives as the
		// action.cancleOnOrderWaitTimeOut broadcast.
		push("action.cancleOnOrderWaitTimeOut", null);
		dialogShows("长时间没有律师接单,是否重新发送订单");
	}

	@Test
	public void acceptShowsLawyerWithFullPhoneToDial() throws Exception {
		final ReservationGrapAct g = start(ReservationGrapAct.class, next(sent(map(PHONE))));
		// With prepay=0 the accept shows the lawyer's full phone, and no pay step follows.
		lawyer("accept", "prepay=0&l_id=" + wang(this));
		until(() -> g.findViewById(R.id.tv_phone) != null);
		assertEquals("王律师 13911110001", text(g, R.id.tv_name) + " " + text(g, R.id.tv_phone));
		// Tapping the phone asks first; confirming starts ACTION_DIAL with a tel: URI, which only
		// fills the dialer.
		g.findViewById(R.id.tv_phone).performClick();
		sure("是否立即拨打律师电话?");
		Intent dial = next(g);
		assertEquals(Intent.ACTION_DIAL + " tel:13911110001", dial.getAction() + " " + dial.getDataString());
		// A back key on a taken order finishes the screen and leaves the order at uo_status 2.
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("the back key closes a taken order's screen as its back arrow does", g.isFinishing());
		assertEquals(2, newestOrder().getInt("uo_status"));
	}

	@Test
	public void acceptReadAfterThePhoneTurnsShowsTheLawyer() throws Exception {
		String wang = wang(this);
		// The controller is kept so the activity can be recreated; setup runs it through create,
		// start and resume.
		ActivityController<ReservationGrapAct> g = Robolectric.buildActivity(ReservationGrapAct.class, next(sent(map(PHONE)))).setup();
		// A count of 1 shows the waiting screen has polled before the accept is made.
		until(() -> text(g.get(), R.id.tv_count).equals("1"));
		lawyer("accept", "prepay=0&l_id=" + wang);
		// turnWhilePolling returns the controller holding the activity that replaces the turned
		// one, and the accept must reach that new instance.
		ReservationGrapAct turned = turnWhilePolling(g).get();
		until(() -> turned.findViewById(R.id.tv_phone) != null);
		assertEquals("王律师 13911110001", text(turned, R.id.tv_name) + " " + text(turned, R.id.tv_phone));
	}

	@Test
	public void acceptWhileTheWaitScreenIsStoppedShowsTheLawyerWhenItIsBack() throws Exception {
		String wang = wang(this);
		ActivityController<ReservationGrapAct> g = Robolectric.buildActivity(ReservationGrapAct.class, next(sent(map(PHONE)))).setup();
		until(() -> text(g.get(), R.id.tv_count).equals("1"));
		g.pause().stop(); // the phone locks
		lawyer("accept", "prepay=0&l_id=" + wang);
		until(() -> g.get().findViewById(R.id.tv_phone) != null); // the next poll's answer, read while stopped
		// Restarting must keep what the stopped screen already showed.
		g.start().resume();
		assertEquals("王律师 13911110001", text(g.get(), R.id.tv_name) + " " + text(g.get(), R.id.tv_phone));
	}

	@Test
	public void prepayAcceptShowsMaskedPhoneAmountAndCountdownUntilPaid() throws Exception {
		final ReservationGrapAct g = start(ReservationGrapAct.class, next(sent(map(PHONE))));
		// prepay=1 with account=30 asks the user to pay 30 before the lawyer serves.
		lawyer("accept", "prepay=1&account=30&l_id=" + wang(this));
		until(() -> g.findViewById(R.id.tv_prePay) != null);
		// The phone is masked down to its first three and last four digits, and the sum is the
		// amount plus a 心意 of 0.
		assertEquals("139****0001 30.0元+心意0元=30.0元", text(g, R.id.tv_phone) + " " + text(g, R.id.tv_prePay));
		// Reading 04:5x soon after the accept shows the countdown runs from about five minutes.
		until(() -> text(g, R.id.tv_reTime).startsWith("支付倒计时 04:5"));

		// The top-up gives the balance the 30 that the pay screen takes.
		lawyer("topup", "phone=" + PHONE + "&amount=30");
		g.findViewById(R.id.btn_payOrder).performClick();
		// pay drives the payment screen that btn_payOrder started.
		pay(next(g));
		dialogShows("支付成功,请返回地图界面等待律师服务");
		// uo_paystatus 1 marks the order as paid.
		assertEquals(1, newestOrder().getInt("uo_paystatus"));
	}

	/** Registers 王律师 (PayTest's lawyer too) beside the reservation's place; returns his l_id. */
	static String wang(AppTest test) throws Exception {
		// Static with an AppTest argument so other test classes can register the same lawyer, at
		// the very point geocodes gives the reservation's place.
		return test.register("王律师", "2001", "13911110001", 119.29, 26.09, 100);
	}

	/** Taps 预约 on the map (logged in with PHONE). */
	private static ReservationAct reservation(MapAct map) throws Exception {
		// The bottom bar's view belongs to the map's fragment, so that fragment must already be
		// added.
		map.mapBottomDefaultFragment.getView().findViewById(R.id.tv_homepage_bottom_default_mp).performClick();
		// start builds the activity the map asked for, from the intent that next() takes.
		return start(ReservationAct.class, next(map));
	}

	/** A reservation for 明天 9:05 sent with a type and a place; returns its screen once the waiting screen is asked for. */
	static ReservationAct sent(MapAct map) throws Exception {
		// Filling time, type and place satisfies every field check, so send goes through; the
		// waiting screen's intent stays queued for the caller's next(res).
		ReservationAct res = reservation(map);
		time(res, 1, 9, 5);
		type(res);
		place(res);
		send(res);
		return res;
	}

	private static void send(ReservationAct res) {
		res.findViewById(R.id.btn_call_laywer_order).performClick();
	}

	private static void time(ReservationAct res, int day, int hour, int mins) throws Exception {
		res.et_time.performClick();
		// dialog() returns the time picker that et_time opened.
		Dialog d = dialog();
		((WheelView) d.findViewById(R.id.wv_day)).setCurrentItem(day);
		((WheelView) d.findViewById(R.id.wv_hour)).setCurrentItem(hour);
		((WheelView) d.findViewById(R.id.wv_mins)).setCurrentItem(mins);
		// btn_myinfo_sure confirms the wheels and writes the time into et_time.
		d.findViewById(R.id.btn_myinfo_sure).performClick();
	}

	/** 咨询类型 婚姻家庭 / 离婚 on its screen. */
	private static void type(ReservationAct res) throws Exception {
		res.et_consulting.performClick();
		final ReservationConsultingAct c = start(ReservationConsultingAct.class, next(res));
		// counselView is built after the screen starts, so its lists are read only once it exists.
		until(() -> c.counselView != null);
		// Clicks row 1 of the first list and then row 0 of the second; the type text this yields
		// is checked in the first test.
		for (int[] row : new int[][] { { R.id.listView, 1 }, { R.id.listView2, 0 } }) {
			ListView list = c.counselView.findViewById(row[0]);
			list.getAdapter().getView(row[1], null, list).findViewById(R.id.tv_item).performClick();
		}
		// result hands the finished screen's reply back to ReservationAct, which fills
		// et_consulting.
		result(res, c);
	}

	/** 地点: types a name and taps the tip the geocoder gives for it. */
	private static void place(ReservationAct res) throws Exception {
		// The geocoder is set before the picker opens so typing returns this one tip.
		geocodes("福州市三坊七巷", 26.09, 119.29);
		res.et_side.performClick();
		final ReservationQuerySideAct q = start(ReservationQuerySideAct.class, next(res));
		((EditText) q.findViewById(R.id.et_query)).setText("三坊七巷");
		// Waits until the tip lookup has filled addressList before reading the list.
		until(() -> !q.addressList.isEmpty());
		ListView list = q.findViewById(R.id.lv_subscribe_query);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Picking the tip finishes the picker; only then is its reply ready for result().
		until(q::isFinishing);
		result(res, q);
	}
}
