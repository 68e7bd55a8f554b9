/*
 * Tests the invoice request screen opened from the map's side menu. With nothing paid, the screen
 * reports no amount. After a paid order, it limits the typed amount to what can be invoiced and
 * reports the first missing or wrong field on each submit. Two requests that together use the
 * whole sum are accepted, and a request then appears in the history and its detail.
 * invoiceAfterPaying tops up, pays an order for the fee and returns the screen once its maximum
 * has loaded; type, set, area, submit and submitted fill and send the form.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** Requesting an invoice, its history and detail (J48–J49), from the side menu after a paid order. */
public class InvoiceTest extends AppTest {
	private static final String PHONE = "13800138048", DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	/** 索取发票 from the side menu, after an order paid from the balance for the fee. */
	private MyInvoiceAct invoiceAfterPaying(MapAct map, double fee) throws Exception {
		// The top-up comes first so the balance covers the order's fee, and it goes to PHONE, the
		// same user every map here is opened with.
		lawyer("topup", "phone=" + PHONE + "&amount=" + fee);
		paidOrder(register("王大明", "A1", "13900000000", 119.3, 26.08, 100), fee);
		final MyInvoiceAct invoice = open(map, R.id.ll_invoice);
		// maxMoney turning positive shows the screen has loaded the amount that can still be
		// invoiced.
		until(() -> invoice.maxMoney > 0);
		return invoice;
	}

	/** Types the text a key at a time, as the keyboard does. */
	private static void type(EditText field, String text) {
		// Appending one character at a time makes the field check each key on its own, so a
		// refused key drops out while the keys around it stay, as the 150 case shows.
		field.setText("");
		for (char c : text.toCharArray()) field.getText().append(c);
	}

	private static void set(MyInvoiceAct invoice, int id, String text) {
		((EditText) invoice.findViewById(id)).setText(text);
	}

	/** Picks province, city and district on the area wheels by their places, and confirms. */
	private static void area(final MyInvoiceAct invoice, int... items) throws Exception {
		invoice.findViewById(R.id.ll_address).performClick();
		until(() -> invoice.selectAreaPopupWindow != null && invoice.selectAreaPopupWindow.isShowing());
		View pop = invoice.selectAreaPopupWindow.getContentView();
		int[] wheels = {R.id.id_province, R.id.id_city, R.id.id_district};
		// Only as many wheels as items are moved; with no items, as in the history test, each
		// wheel stays on its opening entry.
		for (int i = 0; i < items.length; i++) ((WheelView) pop.findViewById(wheels[i])).setCurrentItem(items[i]);
		pop.findViewById(R.id.tv_ok).performClick();
	}

	private static void submit(MyInvoiceAct invoice, String toast) {
		invoice.findViewById(R.id.btn_submit).performClick();
		assertEquals(toast, toast());
	}

	private static void submitted(MyInvoiceAct invoice) throws Exception {
		invoice.findViewById(R.id.btn_submit).performClick();
		until(() -> "提交成功,我们会尽快为您开具发票".equals(msg(invoice.getDialog())));
		invoice.getDialog().findViewById(R.id.btn_mid).performClick();
	}

	@Test
	public void invoiceNeedsAmountAndEachFieldAndTakesTwoRequests() throws Exception {
		MapAct map = map(PHONE);
		final MyInvoiceAct none = open(map, R.id.ll_invoice);
		until(() -> text(none, R.id.et_money).equals("暂无开票金额"));
		none.finish();

		MyInvoiceAct invoice = invoiceAfterPaying(map, 100);
		EditText money = invoice.findViewById(R.id.et_money);
		assertEquals("可开额度100.0元,满200元包邮", money.getHint().toString());
		type(money, "150");
		// With a limit of 100, typing 1, 5 gives 15, and the final 0 would make 150, so it is
		// refused and a toast names the limit.
		assertEquals("15", money.getText().toString());
		assertEquals("可开额度100.0元", toast());
		type(money, "1050");
		// Traced: 1 and 0 give 10, 5 would give 105 and is refused, then 0 gives 100, which is
		// within the limit.
		assertEquals("a refused digit does not count against the next", "100", money.getText().toString());
		type(money, "10.5");
		// Inserting 0 at index 2 of 10.5 would give 100.5, over 100, so the check must use the
		// whole resulting text, not just the digits before the cursor.
		money.getText().insert(2, "0");
		assertEquals("a digit typed inside the amount is checked where it goes", "10.5", money.getText().toString());

		type(money, "");
		submit(invoice, "请输入开票金额");
		type(money, "60");
		// From here each submit names the first empty or invalid field in form order, and the
		// following line fills that field.
		submit(invoice, "请输入开票抬头");
		set(invoice, R.id.et_invoiceTitle, "福州某某公司");
		submit(invoice, "请输入开票内容");
		set(invoice, R.id.et_content, "法律咨询费");
		submit(invoice, "请输入收件人");
		set(invoice, R.id.et_name, "张三");
		submit(invoice, "请输入收件人电话");
		set(invoice, R.id.et_phone, "12345");
		submit(invoice, "请入的手机号错误");
		set(invoice, R.id.et_phone, "13912345678");
		submit(invoice, "请选择地址");
		area(invoice, 2, 1, 1);
		assertEquals(Arrays.asList("福建省", "厦门市", "湖里区"),
				Arrays.asList(text(invoice, R.id.tv_province), text(invoice, R.id.tv_city), text(invoice, R.id.tv_area)));
		submit(invoice, "请输入详细地址");
		set(invoice, R.id.et_addressDetail, "软件园二期");
		submitted(invoice);
		// The same filled form is sent again with 40, which uses up the rest of the 100, so the
		// server then reports no amount left.
		type(money, "40");
		submitted(invoice);

		JSONArray rows = api("type=user_invoicelist&u_id=" + User.id).getJSONArray("data");
		assertEquals(2, rows.length());
		// The list comes back newest first, so the 40 request precedes the 60 one.
		assertEquals("40", rows.getJSONObject(0).getString("invoice_price"));
		assertEquals("60", rows.getJSONObject(1).getString("invoice_price"));
		assertEquals("暂无开票金额", api("type=user_invoicemoney&u_id=" + User.id).getString("msg"));

		WebInfo info = open(invoice, R.id.tv_instruction);
		assertEquals("开票说明", text(info, R.id.tv_title));
		ViewGroup root = info.findViewById(R.id.ll_root);
		assertTrue(shadowOf((WebView) root.getChildAt(root.getChildCount() - 1)).getLastLoadedUrl().endsWith("/index.php/Home/Test/billinginstructions_content.html"));
	}

	@Test
	public void historyListsTheRequestsAndOpensADetail() throws Exception {
		MyInvoiceAct invoice = invoiceAfterPaying(map(PHONE), 250);
		type((EditText) invoice.findViewById(R.id.et_money), "250");
		set(invoice, R.id.et_invoiceTitle, "福州某某公司");
		set(invoice, R.id.et_content, "法律咨询费");
		set(invoice, R.id.et_name, "张三");
		set(invoice, R.id.et_phone, "13912345678");
		area(invoice);
		set(invoice, R.id.et_addressDetail, "长安街1号");
		submitted(invoice);

		MyInvoiceHistoryAct history = open(invoice, R.id.tv_history);
		final ListView list = history.findViewById(R.id.lm_list);
		until(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0), rows(list).get(0).matches("金额250元 待开票 " + DATE));
		// The click uses the adapter's own view for row 0, and the detail screen is started from
		// the intent the history launched.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final MyInvoiceDetailAct detail = start(MyInvoiceDetailAct.class, next(history));
		until(() -> text(detail, R.id.tv_money).equals("250"));
		// 250 is over the 200 free-postage level the hint names, so the send way reads free
		// postage, and the address joins the wheel choice with the typed street.
		assertEquals(Arrays.asList("包邮", "福州某某公司", "法律咨询费", "张三", "13912345678", "北京市北京市东城区长安街1号"),
				Arrays.asList(text(detail, R.id.tv_sendWay), text(detail, R.id.tv_invoiceTitle), text(detail, R.id.tv_content),
						text(detail, R.id.tv_name), text(detail, R.id.tv_phone), text(detail, R.id.tv_addressDetail)));
		assertTrue(text(detail, R.id.tv_time).matches(DATE));
	}
}
