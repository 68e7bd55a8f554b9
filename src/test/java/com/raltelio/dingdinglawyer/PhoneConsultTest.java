package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** 电询 (J21-J28): the form on CallLawyer, the wait for a lawyer, prepay, service and its end. */
public class PhoneConsultTest extends AppTest {
	private static final byte[] VOICE = "AMR voice".getBytes();

	@Test
	public void j21FormSendsGrabOrderWithTypeTextAndVoice() throws Exception {
		CallLawyer act = consult();
		EditText text = act.findViewById(R.id.et_sendText);
		text.setText(new String(new char[41]).replace('\0', '字'));
		assertEquals("字数不能超过40", toast());
		assertEquals("40/40", text(act, R.id.tv_num));
		text.setText("房东不退押金");

		act.findViewById(R.id.tv_regional).performClick();
		pick(R.id.listView2, 1); // 福建省 opens with its cities: 厦门市
		assertEquals("地域:厦门市", text(act, R.id.tv_regional));
		assertEquals("13;116", Order.provinceId + ";" + Order.cityId);
		act.findViewById(R.id.tv_counselType).performClick();
		pick(R.id.listView, 2); // 劳动纠纷
		pick(R.id.listView2, 1); // 工伤
		assertEquals("类型:工伤", text(act, R.id.tv_counselType));
		record(act.findViewById(R.id.btn_record), VOICE);
		assertEquals("模式:律师抢单", text(act, R.id.tv_sendType));

		act.findViewById(R.id.btn_next).performClick();
		until(() -> act.findViewById(R.id.tv_count) != null);
		JSONObject o = order();
		assertEquals(5, o.getInt("uo_type"));
		assertEquals("2/202/房东不退押金", o.getString("ct_pid") + "/" + o.getString("ct_id") + "/" + o.getString("uo_textmsg"));
		try (InputStream in = new URL("http://app-service.example" + o.getString("uo_voice")).openStream()) {
			assertArrayEquals(VOICE, in.readAllBytes());
		}
	}

	/** Logs in and opens 电询 from the map's bottom bar, once its consult types are loaded. */
	private CallLawyer consult() throws Exception {
		MapAct map = map("13900000021");
		until(() -> !User.city.isEmpty());
		map.findViewById(R.id.rb_tell).performClick();
		CallLawyer act = start(CallLawyer.class, next(map));
		until(() -> act.findViewById(R.id.tv_counselType).hasOnClickListeners());
		return act;
	}

	/** Taps an entry in the list of the pop-up on top (listId 0: the pop-up is the list). */
	private static void pick(int listId, int pos) throws Exception {
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		ListView list = listId == 0 ? (ListView) content : content.findViewById(listId);
		list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_item).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in's newest order. */
	private JSONObject order() throws Exception {
		JSONArray all = lawyer("orders", "").getJSONArray("data");
		return all.getJSONObject(all.length() - 1);
	}
}
