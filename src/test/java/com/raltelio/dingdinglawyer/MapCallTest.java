/*
 * Exercises calling a lawyer from the map home and following the order on the map. It covers
 * sending with voice, text and a bonus, and editing text and bonus before and after a lawyer
 * accepts. It also covers voice upload retry and the waiting panel's count, cancel and time-outs
 * that convert the order's type. Further cases are acceptance with and without a prepay, the
 * lawyer's moves, start and finish, and a refusal. The lawyer helper acts for the server side,
 * while order and assign place an order and return once the waiting panel shows. receivers counts
 * live message-bus receivers by their outer class, so tests can check that panels and pop-ups
 * don't pile them up; markerAt looks for a map marker at a point.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.melsavel.App;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.raltelio.dingdinglawyer.dialog.PayOrderPopWindow;
import com.raltelio.dingdinglawyer.fragment.MapOrderSucessFragment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Calling a lawyer from the map home and following the order there (J13-J20). */
public class MapCallTest extends AppTest {
	/**
	 * Begins with the AMR file header; the uploaded file is later fetched back and compared byte
	 * for byte with this array.
	 */
	static final byte[] VOICE = "#!AMR\n voice".getBytes();

	@Test
	public void callNearbyWithVoiceTextAndBonus() throws Exception { // J13
		MapAct map = map("13800000013");
		tap(map, R.id.btn_calllaywer);
		record(map.findViewById(R.id.btn_record), VOICE);
		assertEquals("录音成功", toast());
		tap(map, R.id.iv_write);
		PhraseTextActivity text = start(PhraseTextActivity.class, next(map));
		((EditText) text.findViewById(R.id.et_sendText)).setText("合同纠纷");
		tap(text, R.id.btn_send);
		assertTrue(text.isFinishing());
		bonus(map, "10");
		tap(map, R.id.btn_call_laywer_order);
		until(() -> map.findViewById(R.id.btn_cancleOrder) != null);

		JSONObject o = newestOrder();
		assertEquals(2, o.getInt("uo_type"));
		// The order is stored at the map's current point, latitude and longitude in separate
		// fields, compared within 1e-9.
		assertEquals(26.08, o.getDouble("uo_lat"), 1e-9);
		assertEquals(119.3, o.getDouble("uo_lng"), 1e-9);
		assertEquals("五四路", o.getString("uo_address"));
		assertEquals(10, o.getInt("uo_bonus"));
		assertEquals("合同纠纷", o.getString("uo_textmsg"));
		// uo_voice holds a path on the server, and fetching it must return exactly the recorded
		// bytes.
		assertArrayEquals(VOICE, get("http://app-service.example" + o.getString("uo_voice")));
		assertEquals("10", text(map, R.id.tv_bouns));
		until(() -> info(map, R.id.tv_title).startsWith("正在呼叫律师:"));
	}

	@Test
	public void textFromPhrasesReachesOpenOrderUntilAccepted() throws Exception { // J14
		MapAct map = map("13800000014");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		tap(map, R.id.iv_write);
		PhraseTextActivity act = start(PhraseTextActivity.class, next(map));
		EditText box = act.findViewById(R.id.et_sendText);
		ListView phrases = act.findViewById(R.id.lv_phraseShow);
		until(() -> phrases.getAdapter() != null);
		tap(act, R.id.btn_phrase);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		box.setText("合同纠纷。");
		phrases.performItemClick(null, 0, 0);
		phrases.performItemClick(null, 1, 1);
		assertEquals("phrases go after the typed text", "合同纠纷。您好，我想咨询一个法律问题请尽快与我联系", box.getText().toString());
		// This text is 41 characters, one over the limit, so the field keeps the first 40 and a
		// toast names the limit.
		box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		assertEquals("字数不能超过40", toast());
		assertEquals(40, box.length());

		box.setText("请带上合同");
		tap(act, R.id.btn_send);
		until(act::isFinishing);
		assertEquals("请带上合同", newestOrder().getString("uo_textmsg"));

		// After the accept, tapping write only toasts and starts no screen, so the text can no
		// longer change.
		lawyer("accept", "l_id=" + id + "&prepay=0");
		popup();
		tap(map, R.id.iv_write);
		assertEquals("律师已接单，不能修改", toast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void bonusKeptBeforeOrderAndChangedAfter() throws Exception { // J15
		MapAct map = map("13800000015");
		tap(map, R.id.btn_calllaywer);
		bonus(map, "5");
		assertEquals("5", text(map, R.id.tv_bouns));
		tap(map, R.id.btn_call_laywer_order);
		until(() -> map.findViewById(R.id.btn_cancleOrder) != null);
		assertEquals(5, newestOrder().getInt("uo_bonus"));

		tap(map, R.id.layout_call_laywer_bonus);
		assertEquals("5", text(map, R.id.et_money));
		((EditText) map.findViewById(R.id.et_money)).setText("8");
		tap(map, R.id.btn_sure);
		// A bonus change after sending goes to the server; the wait is for the stored bonus to
		// read 8 and the waiting panel to be shown again.
		until(() -> newestOrder().getInt("uo_bonus") == 8 && map.findViewById(R.id.btn_cancleOrder) != null);
		assertEquals("8", text(map, R.id.tv_bouns));

		tap(map, R.id.layout_call_laywer_bonus);
		tap(map, R.id.tv_clear); // clearing the bonus of a sent order takes it off on the server too
		tap(map, R.id.btn_sure);
		until(() -> newestOrder().getInt("uo_bonus") == 0 && map.findViewById(R.id.btn_cancleOrder) != null);
		assertEquals(View.GONE, map.findViewById(R.id.tv_bouns).getVisibility());
		assertEquals("the waiting panel, shown three times, keeps one receiver", 1, receivers(MapOrderSucessFragment.class));
	}

	@Test
	public void bonusTheServerRefusesIsNotCharged() throws Exception { // J15
		MapAct map = map("13800000021");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		lawyer("accept", "l_id=" + id + "&prepay=1&account=50"); // before the app's next poll
		tap(map, R.id.layout_call_laywer_bonus);
		((EditText) map.findViewById(R.id.et_money)).setText("8");
		tap(map, R.id.btn_sure);
		// The lawyer had already accepted with a prepay of 50, so the server refuses the change
		// and the pop-up's total keeps a bonus of 0: 50.0 plus 0 is 50.0.
		until(() -> "修改失败".equals(toast()));
		assertEquals("50.0元+心意0元=50.0元", text(popup(), R.id.tv_prePay));
	}

	@Test
	public void voiceWhoseUploadFailsGoesUpWithTheNextRecording() throws Exception { // J16
		MapAct map = map("13800000022");
		order(map);
		System.setProperty("http.proxyPort", "1"); // no network while the voice goes up
		record(map.findViewById(R.id.btn_record), VOICE);
		dialogShows("上传失败");
		// port is the test server's port; restoring it before the next recording is what lets that
		// upload reach the server.
		System.setProperty("http.proxyPort", "" + port);
		dialog().findViewById(R.id.btn_mid).performClick();
		record(map.findViewById(R.id.btn_record), VOICE);
		until(() -> !newestOrder().getString("uo_voice").isEmpty());
		assertArrayEquals(VOICE, get("http://app-service.example" + newestOrder().getString("uo_voice")));
	}

	@Test
	public void waitCountsLawyersCancelsAndConvertsAtGiveup() throws Exception { // J16
		MapAct map = map("13800000016");
		register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		register("李四", "35010002", "13912345678", 119.299, 26.079, 100);
		order(map);
		// Both lawyers registered near the map point are counted in the panel's text.
		until(() -> "已有2位律师收到咨询".equals(info(map, R.id.tv_content)));
		tap(map, R.id.btn_cancleOrder);
		sure("是否要取消订单");
		until(() -> map.findViewById(R.id.btn_calllaywer) != null);
		assertEquals(1, newestOrder().getInt("uo_status"));

		assign(map, 0); // a type 3 order to 张三
		assertEquals(3, newestOrder().getInt("uo_type"));
		// Two minutes of idle main looper pass the no-accept wait. The first time-out offers to
		// turn the assigned order into a nearby one, type 3 to 2. The second, two minutes later,
		// turns it into a phone consult, type 5, and starts CallLawyer with sendType 5.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		sure("律师长时间未接单,是否转为附近");
		until(() -> newestOrder().getInt("uo_type") == 2);
		until(() -> "已有2位律师收到咨询".equals(info(map, R.id.tv_content)));
		// Converting to nearby keeps the user on the map, so no screen is started.
		assertNull(shadowOf(map).getNextStartedActivity());

		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		sure("律师长时间未接单,是否转为电询");
		Intent call = next(map);
		assertEquals(CallLawyer.class.getName(), call.getComponent().getClassName());
		assertEquals(5, call.getIntExtra("sendType", 0));
		assertEquals(5, newestOrder().getInt("uo_type"));
	}

	@Test
	public void acceptWithPrepayCountsDownToCancel() throws Exception { // J17
		MapAct map = map("13800000017");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		lawyer("accept", "l_id=" + id + "&prepay=1&pay_time=10&account=50");
		View pop = popup();
		assertEquals("张律师", text(pop, R.id.tv_lawyerName));
		// With a prepay the lawyer's phone is shown with its middle digits masked; the no-prepay
		// test below sees it in full and dials it.
		assertEquals("139****5678", text(pop, R.id.tv_phone));
		assertEquals("50.0元+心意0元=50.0元", text(pop, R.id.tv_prePay));
		// With pay_time=10, the wait for the 00:0 prefix shows the countdown has dropped below ten
		// seconds.
		until(() -> text(pop, R.id.tv_reTime).startsWith("支付倒计时 00:0"));
		pop.findViewById(R.id.btn_payOrder).performClick();
		assertEquals(PayStartActivity.class.getName(), next(map).getComponent().getClassName());

		// Left unpaid, the countdown runs out and the order is cancelled with status 1 and
		// canclestatus 2, and the pop-up closes.
		until(() -> newestOrder().getInt("uo_status") == 1);
		assertEquals(2, newestOrder().getInt("uo_canclestatus"));
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void noPayTimeLeftTriesToCancelOnceWithoutACountdown() throws Exception { // J17
		MapAct map = map("13800000023");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		lawyer("accept", "l_id=" + id + "&prepay=1&pay_time=0&account=50");
		lawyer("start", ""); // before the app sees the accept, so its cancel is refused
		View pop = popup();
		until(() -> "订单已开始,不能取消".equals(toast()));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue("no countdown runs on to cancel again and close the pop-up", pop.isShown());
	}

	@Test
	public void lawyerMovesStartsAndFinishes() throws Exception { // J18
		MapAct map = map("13800000018");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		lawyer("accept", "l_id=" + id + "&prepay=0");
		lawyer("move", "l_id=" + id + "&lng=119.31&lat=26.09");
		// Each move must put the lawyer's marker at the new point, and the second check also
		// requires the old point to be gone.
		until(() -> markerAt(map, 26.09, 119.31));
		lawyer("move", "l_id=" + id + "&lng=119.305&lat=26.085");
		until(() -> markerAt(map, 26.085, 119.305) && !markerAt(map, 26.09, 119.31));

		lawyer("start", "");
		View pop = popup();
		until(() -> "张律师正在为您服务!".equals(text(pop, R.id.tv_waitInfo)));
		lawyer("finish", "account=80");
		// Finish shows the fee in the pop-up and turns its button into pay, which starts
		// PayStartActivity.
		until(() -> "费用:80元".equals(text(pop, R.id.tv_price)));
		assertEquals("服务完成", toast());
		assertEquals("支 付", text(pop, R.id.btn_evaluate));
		pop.findViewById(R.id.btn_evaluate).performClick();
		assertEquals(PayStartActivity.class.getName(), next(map).getComponent().getClassName());
	}

	@Test
	public void acceptWithoutPrepayShowsPhoneThatDials() throws Exception { // J19 (and J17 without prepay)
		MapAct map = map("13800000019");
		String id = register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		order(map);
		lawyer("accept", "l_id=" + id + "&prepay=0");
		View pop = popup();
		assertEquals("13912345678", text(pop, R.id.tv_phone));
		pop.findViewById(R.id.tv_phone).performClick();
		sure("是否立即拨打律师电话?");
		Intent dial = next(map);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());

		map.iv_userIcon.performClick(); // the side menu hides the pop-up, which then holds no receiver
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		// Hiding the pop-up unregisters its receiver, and showing it again registers exactly one.
		assertEquals(0, receivers(PayOrderPopWindow.class));
		map.iv_userIcon.performClick();
		until(() -> shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals(1, receivers(PayOrderPopWindow.class));
	}

	@Test
	public void refusalResetsMapAndShowsReason() throws Exception { // J20 (and J17's refusal)
		MapAct map = map("13800000020");
		register("张三", "35010001", "13912345678", 119.301, 26.081, 100);
		assign(map, 0);
		lawyer("refuse", "reason=今天不在福州");
		// A refusal returns the map to the call button, and confirming the dialog opens the reason
		// screen with the reason the lawyer sent.
		sure("张律师放弃了该订单!是否查看拒绝原因?");
		assertTrue(map.findViewById(R.id.btn_calllaywer) != null);
		LawyerRefuseReasonActivity reason = start(LawyerRefuseReasonActivity.class, next(map));
		assertEquals("今天不在福州", text(reason, R.id.tv_content));
		tap(reason, R.id.btn_back);
		assertTrue(reason.isFinishing());
	}

	// ---- helpers ----

	/** 叫律师 and 发送 with nothing added; returns once the map shows the waiting panel. */
	private void order(MapAct map) throws Exception {
		tap(map, R.id.btn_calllaywer);
		tap(map, R.id.btn_call_laywer_order);
		until(() -> map.findViewById(R.id.btn_cancleOrder) != null);
	}

	/** 指定 on the map, a ranking row, 呼叫律师 on its detail; returns once the map shows the waiting panel. */
	private void assign(MapAct map, int row) throws Exception {
		AssignLawyerDetail detail = detail(ranking(map), row);
		// The detail's name ending in the lawyer title marks that its data has arrived before the
		// call is placed.
		until(() -> text(detail, R.id.tv_name).endsWith("律师"));
		tap(detail, R.id.btn_call_laywer_order);
		until(() -> map.findViewById(R.id.btn_cancleOrder) != null);
	}

	private void bonus(MapAct map, String amount) throws Exception {
		tap(map, R.id.layout_call_laywer_bonus);
		((EditText) map.findViewById(R.id.et_money)).setText(amount);
		tap(map, R.id.btn_sure);
		// The bonus editor counts as closed once its money field is gone from the map.
		until(() -> map.findViewById(R.id.et_money) == null);
	}

	/** How many receivers of this class's (inner) receiver types the app's message bus holds. */
	private static int receivers(Class<?> owner) throws Exception {
		// LocalBroadcastManager keeps registered receivers in its private mReceivers map keyed by
		// receiver, so the field is opened by reflection to read its keys.
		Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		f.setAccessible(true);
		int n = 0;
		for (Object r : ((Map<?, ?>) f.get(App.getMsgManager())).keySet())
			if (r.getClass().getEnclosingClass() == owner) n++;
		return n;
	}

	private static boolean markerAt(Activity act, double lat, double lng) throws Exception {
		for (Marker m : markers(act)) {
			LatLng p = at(m);
			// Positions must match within 1e-9 degrees, so a lawyer's point has to reach the
			// marker unchanged.
			if (p != null && Math.abs(p.latitude - lat) < 1e-9 && Math.abs(p.longitude - lng) < 1e-9) return true;
		}
		return false;
	}
}
