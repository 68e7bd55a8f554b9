// Stand-in for the app's backend server (DATA_URL, LOC_URL :81, LOC_INFO_URL :82, the Testcallback pay URLs,
// RECORD_DATA_URL uploads and the static files): the state it keeps and the answer to each request kind,
// plus the lawyer-side calls that a run or a test makes as the lawyers' app. State lives in memory.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {
	static final int GIVEUP = 120, PAGE = 10;
	static final double NEAR_KM = 10;
	static final String HOST = "http://app-service.example";

	static class User { String id, phone, imei = "", nick = "", industry = "", age = "", sign = "", company = "", position = "", num = "", head = "", realName = "", idcard = "", idcardpic = ""; int sex = 1, realname, pro, city; double balance; }
	static class Lawyer { String id, name, card, phone, head = "", remark; int year, city; double fee, lng, lat; boolean online = true; }
	static class Ord { String id, uoid, uid, lid = "0", text, voice, address, ctp, ct, resTime, reason = "", why; int type, bonus, status, cancel, payway, payTime; double lng, lat, account, paid; long created = now(), accepted, begin, end; boolean payed, commented; }
	static class Coupon { String id, uid, oid; int type; double amount; long expires; boolean used; }
	static class Comment { String lid, phone, content; int star; }
	static class Invoice { String id, uid, name, content, consignee, phone, address; double price; long time = now(); }
	static class Rec { String id, uid, lid = "0", oid; int type; double amount; long time = now(); boolean pending; }

	int seq = 100;
	final Random rnd = new Random();
	final Map<String, String> sms = new HashMap<>(), referrals = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Lawyer> lawyers = new LinkedHashMap<>();
	final List<Ord> orders = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Coupon> coupons = new ArrayList<>();
	final List<Invoice> invoices = new ArrayList<>();
	final List<Rec> recharges = new ArrayList<>(), costs = new ArrayList<>(), scores = new ArrayList<>(), prepays = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Properties version = new Properties();

	Api() throws Exception {
		version.load(new InputStreamReader(res("version.properties"), StandardCharsets.UTF_8));
	}

	/** key: "port:type" for Apiuser/index, "tc:name" for Testcallback on app-service.example, "ip:name" for 203.0.113.10 */
	String call(String key, Map<String, String> p) throws Exception {
		switch (key) {
		case "80:1": return sms(p);
		case "80:user_login": return login(p, true);
		case "80:user_login2": return login(p, false);
		case "80:22": return i(version.getProperty("versionCode")) > i(s(p, "version"))
				? o("status", 1, "msg", "发现新版本", "url", version.getProperty("url"), "forceupdate", i(version.getProperty("forceupdate"))).toString()
				: err("已是最新版本");
		case "80:30": return o("status", 1, "data", new JSONArray(text("categories.json"))).toString();
		case "80:15": return text("phrases.json");
		case "80:citys": return text("citys.json");
		case "80:11": return ranking(p);
		case "80:9": return myLawyers(p);
		case "80:26": return search(p);
		case "80:10": Lawyer l = lawyers.get(s(p, "l_id")); return l == null ? err("律师不存在") : law(l).put("status", 1).toString();
		case "80:31": l = byCard(s(p, "l_zycard")); return l == null ? err("律师不存在") : law(l).put("status", 1).toString();
		case "80:29": return commentList(p);
		case "80:21": return comment(p);
		case "81:1": return nearby(p);
		case "81:5": return create(p);
		case "81:4": return poll(p);
		case "81:6": return edit(p);
		case "81:user_editNeworder": return retype(p);
		case "82:user_getOrder": return progress(p);
		case "82:user_delOrder": return cancel(p);
		case "tc:order_pay_data": return payData(p);
		case "80:user_pay": return pay(p);
		case "tc:alipayorder": return orderPaid(p);
		case "tc:wxorderpay": return wxOrder(p);
		case "ip:wxuserrechange": return wxRecharge(p);
		case "80:user_recharge1": return recharge(p);
		case "tc:alipayrecharge": return rechargePaid(p);
		case "80:del_pay": return delPay(p);
		case "80:user_refusePay": return refusePay(p);
		case "80:create_coupon": return createCoupon(p);
		case "80:user_coupon": return userCoupons(p);
		case "80:user_mymoney": return myMoney(p);
		case "80:user_rechargelist": return rechargeList(p);
		case "80:user_consumptionlist": return costList(p);
		case "80:user_score": return scoreList(p);
		case "80:user_orderlist": return orderList(p);
		case "80:user_invoicemoney": return invoiceMoney(p);
		case "80:user_invoiceadd": return invoiceAdd(p);
		case "80:user_invoicelist": return invoiceList(p);
		case "80:user_invoiceinfro": return invoiceInfo(p);
		case "80:20": return profile(p);
		case "80:23": return realName(p);
		case "80:push_reward": return reward(p);
		default: return err("未知请求");
		}
	}

	// ---- login ----
	String sms(Map<String, String> p) throws JSONException {
		String phone = s(p, "phone"), code = String.format("%06d", rnd.nextInt(1000000));
		if (phone.isEmpty()) return err("请输入手机号");
		sms.put(phone, code);
		// The code is printed to the console instead of being sent to the phone, and the
		// lawyer-side sms call returns it as well.
		System.out.println("[server] SMS code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	String login(Map<String, String> p, boolean withCode) throws JSONException {
		String phone = s(p, "phone");
		User u = byPhone(phone);
		if (withCode) {
			if (!s(p, "codenum").equals(sms.get(phone))) return err("验证码错误");
			sms.remove(phone);
			if (u == null) u = newUser(phone);
		} else if (u == null) return err("用户不存在,请重新登录");
		u.imei = s(p, "imei");
		JSONObject data = o("user", user(u)), r = o("status", 1, "msg", "登录成功", "data", data);
		Ord o = null;
		for (Ord x : orders)
			if (x.uid.equals(u.id) && (x.status == 0 || x.status == 2 || x.status == 3 || x.status == 4 && !x.payed && x.why == null)) o = x;
		if (o != null) {
			data.put("order", order(o));
			if (lawyers.containsKey(o.lid)) data.put("law", law(lawyers.get(o.lid)));
			if (o.status >= 2) r.put("paymoney", o.account);
		}
		return r.toString();
	}

	User newUser(String phone) {
		User u = new User();
		u.id = id();
		u.phone = phone;
		users.put(u.id, u);
		String ref = referrals.remove(phone);
		if (ref != null) coupon(ref, null, 2, 5); // 推荐奖励
		return u;
	}

	JSONObject user(User u) throws JSONException {
		int score = 0, done = 0;
		for (Rec r : scores) if (r.uid.equals(u.id)) score += r.amount;
		for (Ord o : orders) if (o.uid.equals(u.id) && o.payed) done++;
		return o("u_id", u.id, "u_phone", u.phone, "u_account", u.balance, "u_sulordercount", done, "u_totlescore", score,
				"u_usescore", score, "ug_name", score < 100 ? "普通会员" : score < 1000 ? "银卡会员" : "金卡会员", "u_headurl", u.head,
				"u_nickname", u.nick, "u_industry", u.industry, "u_age", u.age, "u_sex", u.sex, "u_sign", u.sign, "u_company", u.company,
				"u_position", u.position, "u_dingdingnumber", u.num, "u_isrealname", u.realname, "pro_id", u.pro, "city_id", u.city);
	}

	// ---- lawyers ----
	JSONObject law(Lawyer l) throws JSONException {
		int n = 0, sum = 0, good = 0, done = 0;
		for (Comment c : comments) if (c.lid.equals(l.id)) { n++; sum += c.star; if (c.star >= 4) good++; }
		for (Ord o : orders) if (o.lid.equals(l.id) && o.status == 4) done++;
		return o("l_id", l.id, "l_name", l.name, "l_zycard", l.card, "l_phone", l.phone, "l_headico", l.head, "l_zyyear", l.year,
				"l_praise", n == 0 ? 0 : good * 100 / n, "l_totlescore", sum, "l_totleordercount", "" + done,
				"stars", "" + (n == 0 ? 0 : Math.round((float) sum / n)), "l_isonline", l.online ? "1" : "0",
				"l_excmoney", fmt(l.fee), "l_remark", l.remark == null ? JSONObject.NULL : l.remark);
	}

	String lawList(List<JSONObject> rows) {
		return rows.isEmpty() ? "null" : new JSONArray(rows).toString();
	}

	String ranking(Map<String, String> p) throws JSONException {
		final String sort = s(p, "sorttype");
		int city = i(s(p, "cityid"));
		List<JSONObject> rows = new ArrayList<>();
		for (Lawyer l : lawyers.values()) if (l.city == 0 || l.city == city) rows.add(law(l));
		rows.sort((a, b) -> Double.compare(rank(b, sort), rank(a, sort)));
		return lawList(rows);
	}

	static double rank(JSONObject l, String sort) { // 0 智能, 1 人气, 2 积分数, 3 好评率
		double count = l.optDouble("l_totleordercount"), praise = l.optInt("l_praise");
		return sort.equals("1") ? count : sort.equals("2") ? l.optInt("l_totlescore") : sort.equals("3") ? praise
				: (l.optString("l_isonline").equals("1") ? 1e9 : 0) + praise * 1e5 + count;
	}

	String myLawyers(Map<String, String> p) throws JSONException {
		List<String> ids = new ArrayList<>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Ord o = orders.get(k);
			if (o.uid.equals(s(p, "uid")) && lawyers.containsKey(o.lid) && o.status >= 2 && !ids.contains(o.lid)) ids.add(o.lid);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (String id : ids) rows.add(law(lawyers.get(id)));
		return lawList(rows);
	}

	String search(Map<String, String> p) throws JSONException {
		String num = s(p, "num");
		List<JSONObject> rows = new ArrayList<>();
		for (Lawyer l : lawyers.values()) if (!num.isEmpty() && (l.card.contains(num) || l.name.contains(num))) rows.add(law(l));
		return lawList(rows);
	}

	String nearby(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (Lawyer l : lawyers.values())
			if (l.online && km(l.lat, l.lng, d(s(p, "lat")), d(s(p, "lng"))) <= NEAR_KM) a.put(o("l_id", l.id, "latitude", l.lat, "longitude", l.lng));
		return o("status", 1, "data", o("law", a)).toString();
	}

	String commentList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (int k = comments.size() - 1; k >= 0; k--) {
			Comment c = comments.get(k);
			if (c.lid.equals(s(p, "l_id"))) rows.add(o("p_content", c.content, "p_star", "" + c.star, "u_phone", c.phone));
		}
		int from = Math.min(rows.size(), (Math.max(1, i(s(p, "page"))) - 1) * PAGE);
		return o("status", 1, "data", o("comment", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE))))).toString();
	}

	String comment(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "oid"));
		User u = users.get(s(p, "uid"));
		if (o == null || u == null || o.status != 4 || o.commented || !o.lid.equals(s(p, "lid"))) return err("评价失败");
		o.commented = true;
		Comment c = new Comment();
		c.lid = o.lid;
		c.phone = u.phone;
		c.star = Math.max(1, Math.min(5, i(s(p, "star"))));
		String tags = s(p, "msg"), text = s(p, "content");
		c.content = tags.isEmpty() ? text : text.isEmpty() ? tags : tags + ";" + text;
		comments.add(c);
		return ok("评价成功");
	}

	// ---- orders ----
	JSONObject order(Ord o) throws JSONException {
		JSONObject j = o("o_id", o.id, "uo_id", o.uoid, "uo_bonus", o.bonus, "uo_status", o.status, "uo_canclestatus", o.cancel,
				"uo_payway", o.payway, "uo_textmsg", o.text, "uo_type", o.type, "uo_voice", o.voice, "uo_paystatus", o.payed ? 1 : 0,
				"giveup_time", GIVEUP, "clong_time", (now() - o.created) / 1000, "begin_date", o.begin == 0 ? "" : date(o.begin),
				"uo_account", o.account, "uo_lat", o.lat, "uo_lng", o.lng);
		if (o.payway == 1) j.put("paytime", payLeft(o));
		if (o.begin > 0) j.put("long_time", longTime(o));
		return j;
	}

	String create(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "u_id"));
		int type = i(s(p, "uo_type"));
		if (u == null || type < 1 || type > 6) return err("订单信息有误");
		Ord o = new Ord();
		if (type == 1 || type == 3 || type == 4) {
			if (!lawyers.containsKey(s(p, "l_id"))) return err("律师不存在");
			o.lid = s(p, "l_id");
		}
		o.id = id();
		o.uoid = id();
		o.uid = u.id;
		o.type = type;
		o.bonus = i(s(p, "uo_bonus"));
		o.text = s(p, "uo_textmsg");
		o.voice = s(p, "uo_voice").equals("0") ? "" : s(p, "uo_voice");
		o.lng = d(s(p, "uo_lng"));
		o.lat = d(s(p, "uo_lat"));
		o.address = s(p, "uo_address");
		o.ctp = s(p, "ct_pid");
		o.ct = s(p, "ct_id");
		o.resTime = s(p, "reservationTime");
		orders.add(o);
		return o("status", 1, "msg", "订单发送成功", "data", o("order", o("o_id", o.id, "uo_id", o.uoid, "giveup_time", GIVEUP))).toString();
	}

	String poll(Map<String, String> p) throws JSONException {
		Ord o = null;
		for (Ord x : orders) if (x.uoid.equals(s(p, "uo_id"))) o = x;
		if (o != null && o.status == 0) {
			int n = 0;
			for (Lawyer l : lawyers.values())
				if (o.type == 1 || o.type == 3 || o.type == 4 ? l.id.equals(o.lid) : l.online && (o.type == 5 || km(l.lat, l.lng, o.lat, o.lng) <= NEAR_KM)) n++;
			return o("status", 0, "data", o("order", o("uo_sendlayercount", n))).toString();
		}
		if (o != null && o.status >= 2)
			return o("status", 1, "data", o("law", law(lawyers.get(o.lid)), "order", o("uo_payway", o.payway, "uo_account", o.account, "pay_time", payLeft(o)))).toString();
		boolean refused = o != null && o.cancel == 3;
		return o("status", refused ? 2 : 3, "data", o("giveupreason", refused ? o.reason : o == null ? "订单不存在" : "订单已取消")).toString();
	}

	String progress(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "o_id"));
		if (o == null) return err("订单不存在");
		Lawyer l = lawyers.get(o.lid);
		return o("status", 1, "data", o("o_status", o.status, "pe_longitude", l == null ? 0 : l.lng, "pe_latitude", l == null ? 0 : l.lat,
				"long_time", longTime(o), "begin_date", o.begin == 0 ? "" : date(o.begin), "account", o.account, "edit_money", o.status == 4 ? 1 : 0)).toString();
	}

	String cancel(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "o_id"));
		if (o == null || !o.uid.equals(s(p, "u_id"))) return err("订单不存在");
		if (o.status == 1) return ok("订单已取消");
		if (o.status != 0 && (o.status != 2 || o.payed)) return err("订单已开始,不能取消");
		o.status = 1;
		o.cancel = i(s(p, "canclestatus"));
		return ok("订单已取消");
	}

	String retype(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "o_id"));
		int to = o == null || o.status != 0 ? 0 : o.type == 2 || o.type == 4 ? 5 : o.type == 3 ? 2 : 0;
		if (to == 0) return err("订单类型不能更改");
		o.type = to;
		o.lid = "0";
		o.created = now();
		return ok("订单已转为" + (to == 5 ? "抢单电询" : "附近律师"));
	}

	String edit(Map<String, String> p) throws JSONException {
		Ord o = null;
		for (Ord x : orders) if (x.uoid.equals(s(p, "uo_id"))) o = x;
		String t = s(p, "changetype"), c = p.get("content");
		if (o == null || !o.uid.equals(s(p, "u_id")) || o.status != 0 || c == null) return err("修改失败");
		if (t.equals("uo_bonus")) o.bonus = i(c);
		else if (t.equals("uo_textmsg")) o.text = c;
		else if (t.equals("uo_voice")) o.voice = c;
		else return err("修改失败");
		return ok("修改成功");
	}

	// ---- payment ----
	Coupon useCoupon(User u, Ord o, String id) { // the given coupon, or (id null) the largest valid one for the order's type
		Coupon best = null;
		for (Coupon c : coupons)
			if (c.uid.equals(u.id) && !c.used && c.expires > now() && c.type == o.type && (id == null ? best == null || c.amount > best.amount : c.id.equals(id))) best = c;
		return best;
	}

	double[] split(User u, Ord o, Coupon c) { // coupon part, balance part, rest to pay online
		double due = o.payed ? 0 : o.account, cou = c == null ? 0 : Math.min(c.amount, due), use = Math.min(Math.max(u.balance, 0), due - cou);
		return new double[] {cou, use, due - cou - use};
	}

	String payData(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "u_id"));
		Ord o = ord(s(p, "o_id"));
		if (u == null || o == null) return err("订单不存在");
		Coupon c = useCoupon(u, o, null);
		double[] s = split(u, o, c);
		JSONObject r = o("ucou_amount", s[0], "u_account", u.balance, "user_pay", s[2], "use_account", s[1]);
		if (c != null) r.put("ucou_id", i(c.id));
		return r.toString();
	}

	String pay(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "u_id"));
		Ord o = ord(s(p, "o_id"));
		if (u == null || o == null || !o.uid.equals(u.id)) return err("订单不存在");
		if (o.payed) return err("订单已支付");
		Coupon c = i(s(p, "ucou_id")) == 0 ? null : useCoupon(u, o, s(p, "ucou_id"));
		return settle(u, o, c, 0);
	}

	String orderPaid(Map<String, String> p) throws JSONException { // the payment service's notice: the rest of an order was paid online
		Ord o = ord(s(p, "out_trade_no"));
		if (o == null || o.payed) return err("订单不存在或已支付");
		User u = users.get(o.uid);
		return settle(u, o, useCoupon(u, o, null), d(s(p, "total_fee")));
	}

	String settle(User u, Ord o, Coupon c, double online) throws JSONException { // coupon first, then balance, then what was paid online
		double[] s = split(u, o, c);
		if (s[2] - online > 0.005) return err("余额不足,请选择其他支付方式");
		u.balance -= s[1];
		if (c != null) c.used = true;
		o.payed = true;
		o.paid = s[1] + online;
		if (s[1] > 0) rec(costs, u.id, o.type, s[1]);
		rec(scores, u.id, o.type, Math.round(o.account));
		return ok("支付成功");
	}

	String wxOrder(Map<String, String> p) throws Exception {
		User u = users.get(s(p, "u_id"));
		Ord o = ord(s(p, "o_id"));
		if (u == null || o == null || o.payed) return "";
		Rec r = rec(prepays, u.id, o.type, split(u, o, useCoupon(u, o, null))[2]);
		r.oid = o.id;
		r.pending = true;
		return prepay(r);
	}

	String wxRecharge(Map<String, String> p) throws Exception {
		User u = users.get(s(p, "u_id"));
		if (u == null || d(s(p, "price")) <= 0) return "";
		Rec r = rec(recharges, u.id, 0, d(s(p, "price")));
		r.pending = true;
		return prepay(r);
	}

	String prepay(Rec r) throws Exception { // WeChat prepay data only: nothing is paid here
		String[] kv = {"appid", "WX_APP_ID_PLACEHOLDER", "noncestr", Long.toHexString(rnd.nextLong()), "package", "Sign=WXPay",
				"partnerid", "1000000001", "prepayid", "wx" + r.id, "timestamp", "" + now() / 1000};
		JSONObject d = new JSONObject();
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < kv.length; k += 2) {
			d.put(kv[k], kv[k + 1]);
			sb.append(k == 0 ? "" : "&").append(kv[k]).append('=').append(kv[k + 1]);
		}
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02X", b));
		d.put("sign", sign.toString());
		return o("status", 1, "data", d).toString();
	}

	String recharge(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "u_id"));
		if (u == null || d(s(p, "price")) <= 0) return err("请输入正确的金额");
		Rec r = rec(recharges, u.id, 0, d(s(p, "price")));
		r.pending = true;
		return o("status", 1, "msg", "充值订单已创建", "data", o("ar_id", r.id)).toString();
	}

	String rechargePaid(Map<String, String> p) throws JSONException { // the payment service's notice: a top-up was paid
		for (Rec r : recharges)
			if (r.pending && r.id.equals(s(p, "out_trade_no"))) {
				r.pending = false;
				users.get(r.uid).balance += r.amount;
				return ok("充值成功");
			}
		return err("没有待支付记录");
	}

	String delPay(Map<String, String> p) throws JSONException {
		String id = s(p, "ar_id");
		int n = recharges.size() + prepays.size();
		recharges.removeIf(r -> r.pending && r.id.equals(id));
		prepays.removeIf(r -> id.equals(r.oid) || r.id.equals(id));
		return n == recharges.size() + prepays.size() ? err("没有待支付记录") : ok("已删除支付记录");
	}

	String refusePay(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "o_id"));
		if (o == null || o.status != 4 || o.payed || s(p, "why").isEmpty()) return err("该订单不能拒付");
		o.why = s(p, "why");
		return ok("提交成功");
	}

	// ---- coupons, wallet, lists ----
	Coupon coupon(String uid, String oid, int type, double amount) {
		Coupon c = new Coupon();
		c.id = id();
		c.uid = uid;
		c.oid = oid;
		c.type = type;
		c.amount = amount;
		c.expires = now() + 30L * 24 * 3600 * 1000;
		coupons.add(c);
		return c;
	}

	String createCoupon(Map<String, String> p) throws JSONException {
		Ord o = ord(s(p, "o_id"));
		if (o == null || !o.payed) return err("订单未支付");
		Coupon c = null;
		for (Coupon x : coupons) if (o.id.equals(x.oid)) c = x;
		if (c == null) c = coupon(o.uid, o.id, o.type, Math.max(1, Math.floor(o.account / 10)));
		return o("status", 1, "msg", "优惠券已生成", "data", HOST + "/index.php/Home/Share/coupon/id/" + c.id + ".html").toString();
	}

	String userCoupons(Map<String, String> p) throws JSONException {
		User u = byPhone(s(p, "u_phone"));
		JSONArray valid = new JSONArray(), old = new JSONArray();
		for (Coupon c : coupons)
			if (u != null && c.uid.equals(u.id) && !c.used)
				(c.expires > now() ? valid : old).put(o("cou_type", "" + c.type, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.expires)), "ucou_amount", fmt(c.amount)));
		int status = valid.length() > 0 ? old.length() > 0 ? 1 : 2 : old.length() > 0 ? 3 : 0;
		return o("status", status, "data", o("coupon", valid, "coupon_n", old)).toString();
	}

	String myMoney(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "u_id"));
		if (u == null) return err("用户不存在");
		int n = 0;
		for (Coupon c : coupons) if (c.uid.equals(u.id) && !c.used && c.expires > now()) n++;
		return o("status", 1, "data", o("u_account", u.balance, "u_usescore", "" + user(u).getInt("u_usescore"), "uc_count", "" + n)).toString();
	}

	String page(Map<String, String> p, List<JSONObject> rows) throws JSONException { // rows oldest first, pages newest first
		int from = (Math.max(1, i(s(p, "page"))) - 1) * PAGE;
		if (from >= rows.size()) return err("没有更多数据");
		List<JSONObject> out = new ArrayList<>();
		for (int k = rows.size() - 1 - from; k >= 0 && out.size() < PAGE; k--) out.add(rows.get(k));
		return o("status", 1, "data", new JSONArray(out)).toString();
	}

	String rechargeList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Rec r : recharges)
			if (!r.pending && r.uid.equals(s(p, "u_id")))
				rows.add(o("ar_account", fmt(r.amount), "date", date(r.time), "l_id", r.lid, "l_name", lawyers.containsKey(r.lid) ? lawyers.get(r.lid).name : ""));
		return page(p, rows);
	}

	String costList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Rec r : costs) if (r.uid.equals(s(p, "u_id"))) rows.add(o("acr_account", fmt(r.amount), "date", date(r.time), "o_type", "" + r.type));
		return page(p, rows);
	}

	String scoreList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Rec r : scores) if (r.uid.equals(s(p, "u_id"))) rows.add(o("o_type", "" + r.type, "date", date(r.time), "sr_score", fmt(r.amount)));
		return page(p, rows);
	}

	String orderList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Ord o : orders) {
			Lawyer l = lawyers.get(o.lid);
			if (o.uid.equals(s(p, "u_id")))
				rows.add(o("l_headico", l == null ? "" : l.head, "l_name", l == null ? "" : l.name, "date", date(o.created), "l_id", o.lid, "o_type", "" + o.type, "o_status", "" + o.status));
		}
		return page(p, rows);
	}

	// ---- invoices ----
	double invoicable(String uid) {
		double sum = 0;
		for (Ord o : orders) if (o.uid.equals(uid)) sum += o.paid;
		for (Invoice v : invoices) if (v.uid.equals(uid)) sum -= v.price;
		return sum;
	}

	String invoiceMoney(Map<String, String> p) throws JSONException {
		double left = invoicable(s(p, "u_id"));
		return left > 0 ? o("status", 1, "data", o("account", left)).toString() : err("暂无开票金额");
	}

	String invoiceAdd(Map<String, String> p) throws JSONException {
		double price = d(s(p, "invoice_price"));
		if (!users.containsKey(s(p, "u_id")) || price <= 0 || price > invoicable(s(p, "u_id")) + 1e-9) return err("开票金额超出可开额度");
		Invoice v = new Invoice();
		v.id = id();
		v.uid = s(p, "u_id");
		v.name = s(p, "invoice_name");
		v.content = s(p, "invoice_content");
		v.price = price;
		v.consignee = s(p, "consignee");
		v.phone = s(p, "phone");
		v.address = s(p, "address");
		invoices.add(v);
		return ok("提交成功,我们会尽快为您开具发票");
	}

	String invoiceList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Invoice v : invoices) if (v.uid.equals(s(p, "u_id"))) rows.add(o("id", v.id, "invoice_price", fmt(v.price), "status", "0", "date", date(v.time)));
		return page(p, rows);
	}

	String invoiceInfo(Map<String, String> p) throws JSONException {
		for (Invoice v : invoices)
			if (v.id.equals(s(p, "id")))
				return o("status", 1, "data", o("express_company", "", "express_num", "", "is_free", v.price >= 200 ? 1 : 0, "date", date(v.time),
						"invoice_name", v.name, "invoice_content", v.content, "invoice_price", fmt(v.price), "phone", v.phone, "address", v.address, "consignee", v.consignee)).toString();
		return err("发票不存在");
	}

	// ---- profile, real name, referral ----
	String profile(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "uid"));
		String c = s(p, "content"), t = s(p, "changetype");
		String[] two = (c + ",").split(",", -1);
		if (u == null) return err("用户不存在");
		switch (t) {
		case "u_nickname": u.nick = c; break;
		case "u_sex": u.sex = i(c); break;
		case "u_age": u.age = c; break;
		case "u_sign": u.sign = c; break;
		case "u_industry": u.industry = c; break;
		case "u_dingdingnumber": u.num = c; break;
		case "u_headurl": u.head = c; break;
		case "company": u.company = two[0]; u.position = two[1]; break;
		case "city": u.pro = i(two[0]); u.city = i(two[1]); break;
		default: return err("修改失败");
		}
		return ok("修改成功");
	}

	String realName(Map<String, String> p) throws JSONException {
		User u = users.get(s(p, "uid"));
		if (u == null || s(p, "name").isEmpty() || s(p, "idcard").isEmpty() || !files.containsKey(s(p, "idcardpic"))) return err("认证信息不完整");
		u.realName = s(p, "name");
		u.idcard = s(p, "idcard");
		u.idcardpic = s(p, "idcardpic");
		u.realname = 1;
		return ok("提交成功,请等待审核");
	}

	String reward(Map<String, String> p) throws JSONException {
		String phone = s(p, "phone");
		User by = null;
		for (User u : users.values()) if (u.imei.equals(s(p, "imei"))) by = u;
		if (!s(p, "code").equals(sms.get(phone))) return err("验证码错误");
		if (byPhone(phone) != null) return err("该手机号已注册");
		if (by == null) return err("请先登录");
		sms.remove(phone);
		referrals.put(phone, by.id);
		return ok("推荐成功,好友首次登录后您将获得优惠券");
	}

	// ---- uploads and files ----
	String upload(Map<String, byte[]> up) throws JSONException {
		if (up.isEmpty()) return "null";
		String name = up.keySet().iterator().next(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		String url = "/Uploads/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + id() + ext;
		files.put(url, up.get(name));
		return o("url", url).toString();
	}

	byte[] file(String path) throws Exception {
		if (files.containsKey(path)) return files.get(path);
		if (path.startsWith("/index.php/Home/Test/")) return bytes(res("pages/" + path.substring(21)));
		if (path.startsWith("/Uploads/QRCode/")) return qr(HOST + version.getProperty("url"));
		if (path.startsWith("/index.php/Home/Share/coupon/id/")) {
			for (Coupon c : coupons)
				if (path.equals("/index.php/Home/Share/coupon/id/" + c.id + ".html"))
					return ("<html><head><meta charset=\"utf-8\"><title>律师优惠券</title></head><body><h3>" + fmt(c.amount) + "元"
							+ typeName(c.type) + "律师优惠券</h3><p>有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.expires))
							+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	static String typeName(int type) {
		return type >= 1 && type <= 6 ? new String[] {"专属", "附近", "指定", "自选电询", "抢单电询", "预约"}[type - 1] : "";
	}

	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- lawyer side ----
	String lawyer(String a, Map<String, String> p) throws JSONException {
		Ord o = p.containsKey("o_id") ? ord(p.get("o_id")) : orders.isEmpty() ? null : orders.get(orders.size() - 1);
		Lawyer l = lawyers.get(p.containsKey("l_id") ? p.get("l_id") : o == null ? "" : o.lid);
		switch (a) {
		case "register":
			if (s(p, "l_name").isEmpty() || s(p, "l_zycard").isEmpty() || byCard(s(p, "l_zycard")) != null) return err("姓名或执业证号有误");
			l = new Lawyer();
			l.id = id();
			l.name = s(p, "l_name");
			l.card = s(p, "l_zycard");
			l.phone = s(p, "l_phone");
			l.lng = d(s(p, "lng"));
			l.lat = d(s(p, "lat"));
			l.fee = d(s(p, "l_excmoney"));
			l.year = i(s(p, "l_zyyear"));
			l.city = i(s(p, "city_id"));
			l.head = s(p, "l_headico");
			l.remark = p.get("l_remark");
			lawyers.put(l.id, l);
			return o("status", 1, "msg", "注册成功", "l_id", l.id).toString();
		case "online":
			if (l == null) return err("律师不存在");
			l.online = !s(p, "online").equals("0");
			return ok(l.online ? "已上线" : "已下线");
		case "move":
			if (l == null) return err("律师不存在");
			l.lng = d(s(p, "lng"));
			l.lat = d(s(p, "lat"));
			return ok("位置已更新");
		case "sms":
			String code = sms.get(s(p, "phone"));
			return code == null ? err("没有验证码") : o("status", 1, "phone", s(p, "phone"), "code", code).toString();
		case "topup":
			User u = p.containsKey("u_id") ? users.get(p.get("u_id")) : byPhone(s(p, "phone"));
			double amount = d(s(p, "amount"));
			if (u == null || amount <= 0) return err("用户不存在或金额有误");
			u.balance += amount;
			rec(recharges, u.id, 0, amount).lid = l == null || !p.containsKey("l_id") ? "0" : l.id;
			return o("status", 1, "msg", "充值成功", "u_account", u.balance).toString();
		case "release":
			version.setProperty("versionCode", "" + i(s(p, "versionCode")));
			version.setProperty("forceupdate", "" + i(s(p, "forceupdate")));
			files.put(version.getProperty("url"), s(p, "apk").getBytes(StandardCharsets.ISO_8859_1));
			return ok("已发布");
		case "coupon": // a coupon for the user: type (order type), amount, days left (negative: expired that long ago)
			u = p.containsKey("u_id") ? users.get(p.get("u_id")) : byPhone(s(p, "phone"));
			if (u == null) return err("用户不存在");
			Coupon c = coupon(u.id, null, i(s(p, "type")), d(s(p, "amount")));
			c.expires = now() + (long) (d(s(p, "days")) * 24 * 3600 * 1000);
			return o("status", 1, "msg", "优惠券已发放", "ucou_id", c.id).toString();
		case "orders":
			JSONArray all = new JSONArray();
			for (Ord x : orders)
				all.put(order(x).put("u_id", x.uid).put("l_id", x.lid).put("uo_address", x.address).put("reservationTime", x.resTime)
						.put("ct_pid", x.ctp).put("ct_id", x.ct).put("giveupreason", x.reason).put("refuse_why", x.why == null ? "" : x.why));
			return o("status", 1, "data", all).toString();
		}
		if (o == null) return err("订单不存在");
		switch (a) {
		case "accept":
			if (o.status != 0 || l == null || !o.lid.equals("0") && !o.lid.equals(l.id)) return err("不能接单");
			o.lid = l.id;
			o.status = 2;
			o.payway = s(p, "prepay").equals("1") ? 1 : 0;
			o.account = p.containsKey("account") ? d(p.get("account")) : l.fee;
			o.payTime = o.payway != 1 ? 0 : p.containsKey("pay_time") ? i(p.get("pay_time")) : 300;
			o.accepted = now();
			break;
		case "refuse":
			if (o.status != 0) return err("不能拒单");
			o.status = 1;
			o.cancel = 3;
			o.reason = s(p, "reason");
			break;
		case "start":
			if (o.status != 0 && o.status != 2 || !lawyers.containsKey(o.lid)) return err("不能开始服务");
			o.status = 3;
			o.begin = now();
			break;
		case "finish":
			if (o.status != 2 && o.status != 3) return err("不能结束服务");
			if (o.begin == 0) o.begin = now();
			o.status = 4;
			o.end = now();
			if (p.containsKey("account")) o.account = d(p.get("account"));
			break;
		case "editfee":
			if (o.payed || !p.containsKey("account")) return err("不能修改费用");
			o.account = d(p.get("account"));
			break;
		default:
			return err("未知请求");
		}
		return o("status", 1, "msg", "成功", "o_id", o.id, "uo_id", o.uoid, "o_status", o.status, "account", o.account).toString();
	}

	// ---- helpers ----
	Ord ord(String id) {
		for (Ord o : orders) if (o.id.equals(id)) return o;
		return null;
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	Lawyer byCard(String card) {
		for (Lawyer l : lawyers.values()) if (l.card.equals(card)) return l;
		return null;
	}

	Rec rec(List<Rec> list, String uid, int type, double amount) {
		Rec r = new Rec();
		r.id = id();
		r.uid = uid;
		r.type = type;
		r.amount = amount;
		list.add(r);
		return r;
	}

	int payLeft(Ord o) {
		return Math.max(0, o.payTime - (int) ((now() - o.accepted) / 1000));
	}

	static long longTime(Ord o) {
		return o.begin == 0 ? 0 : ((o.end == 0 ? now() : o.end) - o.begin) / 1000;
	}

	String id() {
		return "" + seq++;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String fmt(double v) {
		return v == Math.rint(v) ? "" + (long) v : "" + v;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int i(String v) {
		return (int) d(v);
	}

	static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int k = 0; k < kv.length; k += 2) j.put((String) kv[k], kv[k + 1]);
		return j;
	}

	static String ok(String msg) throws JSONException {
		return o("status", 1, "msg", msg).toString();
	}

	static String err(String msg) throws JSONException {
		return o("status", 0, "msg", msg).toString();
	}

	static InputStream res(String name) {
		return Api.class.getResourceAsStream("data/" + name);
	}

	static byte[] bytes(InputStream in) throws Exception {
		if (in == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	static String text(String name) throws Exception {
		return new String(bytes(res(name)), StandardCharsets.UTF_8);
	}
}
