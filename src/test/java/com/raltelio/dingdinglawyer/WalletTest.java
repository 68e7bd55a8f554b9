/*
 * Opens the side menu's order and wallet screens after setting up money through lawyer requests:
 * top-ups, coupons, paid orders and accepted orders. Rows are compared as text against regular
 * expressions, with DATE matching each row's timestamp, and lists are read only once they hold an
 * expected count because they fill after network replies. Payments go through PayTask, which the
 * tests expect to pay only when testPayNext was called first. storedBalance checks the balance the
 * server holds, apart from what the screens show.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** My orders, the wallet, balance and top-ups, spending, points and vouchers (J41–J47), from the side menu. */
public class WalletTest extends AppTest {
	/**
	 * DATE is a regular expression for a yyyy-MM-dd HH:mm:ss timestamp.
	 */
	private static final String PHONE = "13800138040", DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private static void assertRows(List<String> rows, String... patterns) {
		// The size is checked first, with the whole list as the message; each row must then match
		// its pattern in full, so a literal + is written \\+.
		assertEquals(rows.toString(), patterns.length, rows.size());
		for (int i = 0; i < patterns.length; i++) assertTrue(rows.get(i), rows.get(i).matches(patterns[i]));
	}

	private static List<String> rowsOnce(final Activity act, int id, final int n) throws Exception {
		final ListView list = act.findViewById(id);
		// Waits until exactly n rows show, so a longer list fails by timeout.
		until(() -> rows(list).size() == n);
		return rows(list);
	}

	/** 我的钱包 from the side menu, once it shows what the stand-in holds. */
	private static MyMoneyAct wallet(MapAct map) throws Exception {
		final MyMoneyAct money = open(map, R.id.ll_money);
		// isGetData turns true once the wallet shows its data, so its texts are read only after
		// that.
		until(() -> money.isGetData);
		return money;
	}

	/** Types the amount on MyMoneyTopupAct and taps 充值. */
	private static void send(MyMoneyTopupAct topup, String amount) {
		((EditText) topup.findViewById(R.id.et_money)).setText(amount);
		topup.findViewById(R.id.btn_send).performClick();
	}

	/** The payment service's notice that a top-up was paid, as PayTask sends it. */
	private static JSONObject paidNotice(String id) throws Exception {
		// The reply's msg tells whether a pending top-up with this out_trade_no still exists.
		return new JSONObject(page("http://app-service.example/index.php/Home/Testcallback/alipayrecharge?out_trade_no=" + id));
	}

	private static double storedBalance() throws Exception {
		// Reads u_account from the user_mymoney reply rather than from the screen.
		return api("type=user_mymoney&u_id=" + User.id).getJSONObject("data").getDouble("u_account");
	}

	@Test
	public void myOrdersListsEachOrderWithItsLawyerAndTypeUntilNoMore() throws Exception {
		MapAct map = map(PHONE);
		// Both lawyers sit at the same point, near the map user.
		String near = register("王大明", "A1", "13900000000", 119.3, 26.08, 100), phone = register("李小红", "A2", "13900000000", 119.3, 26.08, 100);
		map.findViewById(R.id.btn_calllaywer).performClick(); // 附近律师
		until(() -> map.findViewById(R.id.btn_call_laywer_order) != null);
		map.findViewById(R.id.btn_call_laywer_order).performClick();
		until(() -> Order.status == 0);
		// The nearby order is accepted by one lawyer, and a 电询 order by the other.
		lawyer("accept", "o_id=" + Order.oid + "&l_id=" + near);
		lawyer("accept", "o_id=" + sendOrder() + "&l_id=" + phone); // 电询 抢单
		MyOrderAct orders = open(map, R.id.ll_myDingDing);
		ListView list = orders.findViewById(R.id.lm_list);
		// Newest first: the 电询 order, made second, comes before the nearby one, and each row names
		// its lawyer by surname.
		assertRows(rowsOnce(orders, R.id.lm_list, 2), "李律师 " + DATE + " 抢单电询", "王律师 " + DATE + " 附近");
		// The footer is the adapter's last item; clicking it asks for more and, with both orders
		// already shown, reads 没有更多了 and adds no row.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		until(() -> texts(footer).trim().equals("没有更多了"));
		assertEquals(2, rows(list).size());
	}

	@Test
	public void walletShowsBalancePointsAndCouponsAndOpensEachRow() throws Exception {
		MapAct map = map(PHONE);
		// This gives a balance of 50, no points and one coupon; each wallet row opens a screen
		// that repeats its figure.
		lawyer("topup", "phone=" + PHONE + "&amount=50");
		lawyer("coupon", "phone=" + PHONE + "&type=5&amount=10&days=10");
		final MyMoneyAct money = wallet(map);
		assertEquals(Arrays.asList("50.0", "0", "1"), Arrays.asList(text(money, R.id.tv_money), text(money, R.id.tv_integral), text(money, R.id.tv_coupon_num)));
		assertEquals("50.0", text(open(money, R.id.ll_money), R.id.tv_money));
		assertEquals("0", text(open(money, R.id.ll_intergal), R.id.tv_money));
		assertEquals(1, rowsOnce(open(money, R.id.ll_coupon_num), R.id.lv_bond, 1).size());
	}

	@Test
	public void balanceListsTopUpsAndShowsTheNewBalanceAfterATopUp() throws Exception {
		MapAct map = map(PHONE);
		// A top-up with an l_id is listed under that lawyer's name and amount, while one without
		// reads 自己充值.
		lawyer("topup", "phone=" + PHONE + "&amount=100&l_id=" + register("王大明", "A1", "13900000000", 119.3, 26.08, 100));
		lawyer("topup", "phone=" + PHONE + "&amount=5");
		final MyMoneyAct money = wallet(map);
		final MyAccountAct account = open(money, R.id.ll_money);
		assertEquals("105.0", text(account, R.id.tv_money));
		// Newest first, so the 5 comes before the 100.
		assertRows(rowsOnce(account, R.id.lm_list, 2), "自己充值 \\+5 " + DATE, "王大明充值100 \\+100 " + DATE);
		account.findViewById(R.id.tv_info).performClick();
		assertEquals("余额说明", toast());

		// Makes the next Alipay payment succeed; 105 + 40 = 145 then shows on both the account and
		// the wallet screen, and the new top-up heads the list.
		PayTask.testPayNext();
		send(open(account, R.id.btn_pay), "40");
		until(() -> rows((ListView) account.findViewById(R.id.lm_list)).size() == 3);
		until(() -> text(account, R.id.tv_money).equals("145.0"));
		until(() -> text(money, R.id.tv_money).equals("145.0"));
		assertTrue(rows((ListView) account.findViewById(R.id.lm_list)).get(0).matches("自己充值 \\+40 " + DATE));
	}

	@Test
	public void topUpNeedsAnAmountLeavesTheBalanceWhenUnpaidAndRaisesItWhenPaid() throws Exception {
		MapAct map = map(PHONE);
		final MyMoneyAct money = wallet(map);
		final MyMoneyTopupAct topup = open(open(money, R.id.ll_money), R.id.btn_pay);

		// An empty amount is refused before any payment starts.
		send(topup, "");
		assertEquals("请输入正确的金额", toast());
		send(topup, "30"); // Alipay answers unpaid
		// payId is set once the unpaid Alipay attempt returns, and is kept so it can be asked
		// about later.
		until(() -> topup.payId != null);
		final String unpaid = topup.payId;
		topup.findViewById(R.id.ll_wechat).performClick();
		send(topup, "30"); // WeChat answers unpaid
		// WXPayEntryActivity receives the unpaid WeChat answer and reports it as 支付失败-1, while the
		// balance stays 0.
		start(WXPayEntryActivity.class, next(topup));
		assertEquals("支付失败-1", dialogMsg());
		assertEquals(0, storedBalance(), 0);

		topup.findViewById(R.id.ll_alpay).performClick();
		PayTask.testPayNext();
		send(topup, "30");
		// A paid top-up of 30 raises both the stored balance and the wallet screen to 30.
		until(() -> "充值成功".equals(msg(topup.getDialog())));
		assertEquals(30, storedBalance(), 0);
		until(() -> text(money, R.id.tv_money).equals("30.0"));
		assertEquals("没有待支付记录", paidNotice(unpaid).getString("msg")); // del_pay dropped the unpaid top-up
	}

	@Test
	public void spendingListsAPaymentFromTheBalance() throws Exception {
		MapAct map = map(PHONE);
		lawyer("topup", "phone=" + PHONE + "&amount=100");
		// Paying an 80 order from a balance of 100 leaves 20 and one spending row of -80.
		paidOrder(register("王大明", "A1", "13900000000", 119.3, 26.08, 100), 80);
		MyMoneyAct money = wallet(map);
		assertEquals("20.0", text(money, R.id.tv_money));
		MyAccountCostRecordAct spent = open(open(money, R.id.ll_money), R.id.btn_spent);
		assertRows(rowsOnce(spent, R.id.lm_list, 1), "成功抢单电询律师 -80 " + DATE);
	}

	@Test
	public void pointsShowTheTotalAndARowPerPaidOrder() throws Exception {
		MapAct map = map(PHONE);
		lawyer("topup", "phone=" + PHONE + "&amount=100");
		// Here the 80 paid gives 80 points, shown on the wallet, on the points screen and in its
		// one row.
		paidOrder(register("王大明", "A1", "13900000000", 119.3, 26.08, 100), 80);
		MyMoneyAct money = wallet(map);
		assertEquals("80", text(money, R.id.tv_integral));
		MyIntegralAct points = open(money, R.id.ll_intergal);
		assertEquals("80", text(points, R.id.tv_money));
		assertRows(rowsOnce(points, R.id.lm_list, 1), "成功抢单电询律师 \\+80 " + DATE);
		points.findViewById(R.id.tv_info).performClick();
		assertEquals("积分规则", toast());
	}

	@Test
	public void vouchersListTheValidOnesAndOpenTheExpiredOnes() throws Exception {
		MapAct map = map(PHONE);
		// A type 5 coupon valid for 10 days shows as 抢单电询劵 with its end date.
		lawyer("coupon", "phone=" + PHONE + "&type=5&amount=10&days=10");
		MyMoneyAct money = wallet(map);
		final MyVoucher valid = open(money, R.id.ll_coupon_num);
		assertRows(rowsOnce(valid, R.id.lv_bond, 1), "10 抢单电询劵 \\d{4}-\\d\\d-\\d\\d");
		assertEquals("没有过期优惠券", text(valid, R.id.tv_old));
		valid.findViewById(R.id.ll_rule).performClick();
		assertEquals("使用规则", toast());

		// days=-1 gives an expired type 2 coupon; the valid list stays at one row and tv_old
		// becomes the link to the expired list.
		lawyer("coupon", "phone=" + PHONE + "&type=2&amount=5&days=-1");
		final MyVoucher both = open(money, R.id.ll_coupon_num);
		assertEquals(1, rowsOnce(both, R.id.lv_bond, 1).size());
		assertEquals("查看过期券 >>", text(both, R.id.tv_old));
		assertRows(rows((ListView) open(both, R.id.tv_old).findViewById(R.id.lv_bond)), "5 附近劵 \\d{4}-\\d\\d-\\d\\d");
	}
}
