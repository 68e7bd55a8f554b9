/*
 * Drives the lawyer ranking screen opened from the map, and the detail screen opened from one of
 * its rows, against lawyers registered here. Each served call adds one finished, rated order for
 * the logged-in user. The order counts, points and praise rates that the ranking sorts by
 * therefore come only from these calls, and orders() grows by one per call. List checks go through
 * shows, which polls the adapter because rows arrive after network replies.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Finding a lawyer (指定): the ranking and a lawyer's detail (J31, J32). */
public class RankingTest extends AppTest {

	@Test
	public void rankingSortsSearchesAndOpensALawyer() throws Exception { // J31
		// The map login comes first because served reads User.id for its order and rating
		// requests.
		MapAct map = map("13800000031");
		register("张三", "35010001", "13912345678", 0, 0, 100);
		// b and c are kept so they can get orders and be switched offline; the first lawyer gets
		// neither and so has no served order.
		String b = register("李四", "35010002", "13912345678", 0, 0, 100), c = register("王五", "35020003", "13912345678", 0, 0, 100);
		// b gets one order rated 1 star.
		served(b, 1);
		// c gets one order rated 5 stars.
		served(c, 5);
		// Only c is offline for the first listing.
		lawyer("online", "l_id=" + c + "&online=0");
		RankingActivity r = ranking(map);
		ListView list = r.findViewById(R.id.lv_query);
		shows(list, "李四律师", "张三律师", "王五律师"); // 智能: online first
		lawyer("online", "l_id=" + b + "&online=0");
		// The test expects the lawyerLoginChange push to refresh the list with b now offline, so
		// the one online lawyer leads.
		push("lawyerLoginChange", null);
		shows(list, "张三律师", "王五律师", "李四律师");
		// 人气 ranks the two lawyers with one served order ahead of the one with none.
		sort(r, "人气");
		shows(list, "李四律师", "王五律师", "张三律师");
		// 积分数 puts c, rated 5, ahead of b, rated 1, with the lawyer who has no order last.
		sort(r, "积分数");
		shows(list, "王五律师", "李四律师", "张三律师");
		// 好评率 puts the lawyer with no rating between the 5-star and the 1-star lawyer.
		sort(r, "好评率");
		shows(list, "王五律师", "张三律师", "李四律师");

		EditText query = r.findViewById(R.id.et_query);
		tap(r, R.id.btn_query);
		assertEquals("请输入查询的律师编号或姓名", toast());
		// A query matches by name ("李" finds one lawyer) or by number ("3501" matches the two
		// numbers starting with it, not 35020003).
		query.setText("李");
		tap(r, R.id.btn_query);
		shows(list, "李四律师");
		query.setText("3501");
		tap(r, R.id.btn_query);
		shows(list, "张三律师", "李四律师");
		query.setText("赵");
		tap(r, R.id.btn_query);
		shows(list); // none found: the earlier rows go, the empty note shows
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_empty).getVisibility());
		// After btn_lawyer the test expects only the two lawyers with served orders, c first.
		tap(r, R.id.btn_lawyer);
		shows(list, "王五律师", "李四律师");

		// The scanner is started for a result, and its "result" extra lands in the query field as
		// a lawyer number.
		tap(r, R.id.iv_qrcode);
		Intent scan = next(r);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(r).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "35020003"));
		assertEquals("35020003", query.getText().toString());

		// Row 0 is c here, so the detail intent must carry c's l_id and its offline flag as the
		// string "0".
		list.performItemClick(null, 0, 0);
		Intent detail = next(r);
		assertEquals(AssignLawyerDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(c, detail.getStringExtra("lawyerId"));
		assertEquals("0", detail.getStringExtra("isOnline"));
	}

	@Test
	public void lawyerDetailPagesCommentsAndCalls() throws Exception { // J32
		// a gets a work year and a remark that the detail shows; b is made offline, so the ranking
		// puts a at row 0 and b at row 1.
		MapAct map = map("13800000032");
		String a = register("张三", "35010001", "13912345678", 0, 0, 100, "l_zyyear=5", "l_remark=擅长合同纠纷");
		String b = register("李四", "35010002", "13912345678", 0, 0, 100);
		lawyer("online", "l_id=" + b + "&online=0");
		// Eleven orders rated 5 give 11 orders, 11 × 5 = 55 points and a 100% praise rate, plus
		// one more comment than a first page of ten holds.
		for (int k = 0; k < 11; k++) served(a, 5);
		AssignLawyerDetail d = detail(ranking(map), 0);
		// The detail shows the surname followed by 律师 once its data has loaded.
		until(() -> "张律师".equals(text(d, R.id.tv_name)));
		assertEquals("好评率:100%", text(d, R.id.tv_praise));
		assertEquals("编号:35010001", text(d, R.id.tv_num));
		assertEquals("5年", text(d, R.id.tv_workYear));
		assertEquals("11单", text(d, R.id.tv_orderCount));
		assertEquals("55", text(d, R.id.tv_credits));
		assertEquals("擅长合同纠纷", text(d, R.id.tv_detail));
		ListView comments = d.findViewById(R.id.lm_list);
		// Comments come ten at a time; scrolling the ScrollView to its child's full height loads
		// the next page, which holds the eleventh.
		until(() -> rows(comments).size() == 10);
		ScrollView scroll = d.findViewById(R.id.sv_content);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		until(() -> rows(comments).size() == 11);

		tap(d, R.id.btn_call_laywer_order);
		// Twelve orders means the 11 served ones plus this call; the map then shows its cancel
		// button for the waiting order.
		until(() -> orders().length() == 12 && map.findViewById(R.id.btn_cancleOrder) != null);
		// An order from the detail screen carries uo_type 3 and the chosen lawyer's l_id.
		assertEquals(3, newestOrder().getInt("uo_type"));
		assertEquals(a, newestOrder().getString("l_id"));
		tap(map, R.id.btn_cancleOrder);
		sure("是否要取消订单");
		// Confirming the cancel brings the map back to its call button.
		until(() -> map.findViewById(R.id.btn_calllaywer) != null);

		// Row 1 is b, the offline lawyer; calling asks first whether to send to nearby lawyers,
		// and confirming adds a thirteenth order with uo_type 2, the type served also uses,
		// waiting at uo_status 0.
		AssignLawyerDetail offline = detail(ranking(map), 1);
		until(() -> "李律师".equals(text(offline, R.id.tv_name)));
		tap(offline, R.id.btn_call_laywer_order);
		sure("该律师不在线,接单可能需要较长时间,\n是否发往附近律师?");
		until(() -> orders().length() == 13);
		assertEquals(2, newestOrder().getInt("uo_type"));
		assertEquals(0, newestOrder().getInt("uo_status"));
	}

	// ---- helpers ----

	/** An earlier order of this user that the lawyer served and the user rated with these stars. */
	private void served(String lawyer, int star) throws Exception {
		// Creates the order on port 81 and takes its o_id from data.order; the lawyer accepts it
		// without prepayment and finishes it before the rating request on port 80 sends the stars.
		String o = user(81, "type=5&u_id=" + User.id + "&uo_type=2&uo_lng=119.3&uo_lat=26.08").getJSONObject("data").getJSONObject("order").getString("o_id");
		lawyer("accept", "o_id=" + o + "&l_id=" + lawyer + "&prepay=0");
		lawyer("finish", "o_id=" + o);
		user(80, "type=21&oid=" + o + "&uid=" + User.id + "&lid=" + lawyer + "&star=" + star);
	}

	/** Picks a sort in the ranking's sort menu. */
	private static void sort(RankingActivity r, String name) throws Exception {
		tap(r, R.id.tv_ranking);
		// The sort menu is a PopupWindow whose content is a ListView; only the latest popup is
		// read, so tapping tv_ranking must open it first.
		ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		for (int k = 0; k < menu.getAdapter().getCount(); k++) {
			// getView builds a fresh row from the adapter, and a click on it picks the sort whose
			// text equals name; with no match nothing is clicked.
			TextView item = menu.getAdapter().getView(k, null, menu).findViewById(R.id.tv_item);
			if (item.getText().toString().equals(name)) item.performClick();
		}
		// Runs the queued main-thread work so the reload after the pick has started before the
		// caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the list shows these lawyers' names, in this order. */
	private static void shows(ListView list, String... names) throws Exception {
		try {
			until(() -> names(list).equals(Arrays.asList(names)));
		} catch (AssertionError e) {
			// until throws AssertionError on timeout; comparing once more turns that into a
			// failure that shows expected and actual names.
			assertEquals(Arrays.asList(names), names(list));
		}
	}

	private static List<String> names(ListView list) {
		List<String> all = new ArrayList<>();
		// A list with no adapter yet gives an empty result, so shows(list) with no names also
		// passes then.
		for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++)
			all.add(text(list.getAdapter().getView(k, null, list), R.id.tv_name));
		return all;
	}

	/** A request of the app's own kind (Apiuser/index on the given port), as another screen would send it. */
	private static JSONObject user(int to, String query) throws Exception {
		// The port picks which service answers; the reply body is parsed as one JSON object, so a
		// reply that is not JSON throws JSONException.
		return new JSONObject(page("http://app-service.example:" + to + "/index.php/Home/Apiuser/index?" + query));
	}
}
