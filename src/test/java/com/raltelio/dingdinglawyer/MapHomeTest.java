/*
 * Covers the map home screen. Nearby lawyer markers follow server moves and drop out when a lawyer
 * goes offline. Other tests cover the GPS prompt when the provider is off, the side menu's rows
 * and picking a consult type and a place through ConsultingActivity. The bottom bar's modes,
 * including the scanner, the message list and the online service's replies are checked too. State
 * is read from views: lawyerSpots collects marker positions by their drawable, and find searches a
 * view tree for a text. Results of picked screens are handed back to the map with receiveResult,
 * as the real activity return would.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsavel.App;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.fragment.MapCallLaywerFragment;
import com.raltelio.dingdinglawyer.server.OnlineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The map home: nearby lawyers, the GPS prompt, the side menu, consult type and place, the bottom bar, messages, polling. */
public class MapHomeTest extends AppTest {

	@Test
	public void nearbyLawyersShowAndFollowThePolls() throws Exception {
		String near1 = register("王律师", "35001", "13700000001", 119.301, 26.081, 100);
		String near2 = register("李律师", "35002", "13700000002", 119.299, 26.079, 100);
		// This lawyer is registered far from the map point, so only the two nearby ones may
		// appear.
		register("赵律师", "11001", "13700000003", 116.4, 39.9, 100);
		final MapAct map = map("13800138020");
		assertEquals("五四路", text(map, R.id.tv_content));
		until(() -> lawyerSpots(map).size() == 2);

		lawyer("move", "l_id=" + near1 + "&lng=119.305&lat=26.085");
		lawyer("online", "l_id=" + near2 + "&online=0");
		// One lawyer moves and the other goes offline, so a later poll must leave one marker, at
		// the moved point.
		until(() -> lawyerSpots(map).size() == 1);
		LatLng spot = lawyerSpots(map).get(0);
		assertEquals(26.085, spot.latitude, 1e-6);
		assertEquals(119.305, spot.longitude, 1e-6);
	}

	@Test
	public void backFromGpsSettingsBeforeAFixLeavesTheMapRunning() throws Exception {
		// GPS is turned off before the map opens, so the enable-GPS prompt appears.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		final MapAct map = openMap("13800138021").get();
		assertEquals("是否开启GPS帮助律师更准确的找到你?", dialogMsg());
		dialog().findViewById(R.id.btn_sure).performClick(); // 是
		Intent settings = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Coming back cancelled from settings, before any fix exists, must not close the map.
		shadowOf(map).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(map.isFinishing());

		position(26.08, 119.3, "福建省", "福州市", "福建省福州市鼓楼区五四路");
		// The last known location is fed in as a new fix, which lets the map finish setting up its
		// bottom fragment and street text.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(
				((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER));
		until(() -> map.mapBottomDefaultFragment != null);
		assertEquals("五四路", text(map, R.id.tv_content));
	}

	@Test
	public void headIconOpensTheMenuAndItsRowsOpenTheirScreens() throws Exception {
		MapAct map = map("13800138022");
		map.iv_userIcon.performClick();
		assertTrue(map.findViewById(R.id.menu_frame).isShown());
		assertEquals("13800138022", text(map, R.id.tv_phone));
		assertEquals("普通会员", text(map, R.id.tv_level));
		int[] rows = { R.id.ll_myCenter, R.id.ll_myDingDing, R.id.ll_money, R.id.ll_recommend, R.id.ll_invoice, R.id.ll_setting };
		Class<?>[] screens = { PersonalInfoActivity.class, MyOrderAct.class, MyMoneyAct.class, MyRecommendAct.class, MyInvoiceAct.class,
				SystemSettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			map.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		}
		map.findViewById(R.id.ll_msg).performClick();
		assertEquals("待开发", toast());
	}

	@Test
	public void consultTypeTitlesThePinAndAPlaceMovesTheMap() throws Exception {
		final MapAct map = map("13800138023");
		infoWindow(map).performClick();
		Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
		final ConsultingActivity types = start(ConsultingActivity.class, pick);
		until(() -> find(types.findViewById(R.id.rl_counsel), "劳动纠纷") != null);
		find(types.findViewById(R.id.rl_counsel), "劳动纠纷").performClick();
		// Idling the main looper lets the first tap's effect settle before the sub-type row is
		// looked up and tapped.
		shadowOf(Looper.getMainLooper()).idle();
		find(types.findViewById(R.id.rl_counsel), "工伤").performClick();
		assertEquals(MapAct.RESULT_TYPE_CODE, shadowOf(types).getResultCode());
		assertTrue(types.isFinishing());
		// The type result goes back to the map with the same code ConsultingActivity set, and the
		// pin title then names the sub-type.
		shadowOf(map).receiveResult(pick, MapAct.RESULT_TYPE_CODE, null);
		assertEquals("咨询类型:工伤", text(map, R.id.tv_title));

		infoWindow(map).performClick();
		pick = shadowOf(map).getNextStartedActivityForResult().intent;
		final ConsultingActivity place = start(ConsultingActivity.class, pick);
		place.findViewById(R.id.btn_location).performClick();
		geocodes("福建省福州市鼓楼区东街口", 26.088, 119.298);
		EditText box = place.findViewById(R.id.et_location);
		box.setText("东街口");
		final ListView tips = place.findViewById(R.id.lv_location);
		until(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		box.setText("东街");
		box.setText("东街口"); // typed on before the tips for 东街 came
		assertEquals("the list lets go of the old tips at once", 0, tips.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only the latest text's tips", Arrays.asList("福建省福州市鼓楼区东街口"), rows(tips));
		tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
		until(place::isFinishing);
		assertEquals(MapAct.RESULT_ADDRESS_CODE, shadowOf(place).getResultCode());
		shadowOf(map).receiveResult(pick, MapAct.RESULT_ADDRESS_CODE, null);
		until(() -> "东街口".equals(text(map, R.id.tv_content)));
		// Choosing a tip also moves the user's point to the tip's coordinates.
		assertEquals(26.088, User.latLng.latitude, 1e-6);
	}

	@Test
	public void bottomBarOpensEachMode() throws Exception {
		// The city is empty in this position, so phone consult first refuses with a locating
		// message; tapping the location point with a city set lets it open.
		position(26.08, 119.3, "福建省", "", "福建省福州市鼓楼区五四路");
		ActivityController<MapAct> screen = openMap("13800138024");
		final MapAct map = screen.get();
		until(() -> map.mapBottomDefaultFragment != null);
		map.findViewById(R.id.rb_tell).performClick(); // 电询
		assertEquals("正在定位你的城市，请稍后", dialogMsg());
		dialog().findViewById(R.id.btn_mid).performClick();

		position(26.08, 119.3, "福建省", "福州市", "福建省福州市鼓楼区五四路");
		map.findViewById(R.id.iv_location_point).performClick();
		until(() -> "福州市".equals(User.city));
		map.findViewById(R.id.rb_tell).performClick();
		assertEquals(CallLawyer.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		screen.pause().resume(); // back from CallLawyer
		map.findViewById(R.id.rb_assign).performClick(); // 指定
		assertEquals(RankingActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		map.findViewById(R.id.rb_exclusive).performClick(); // 专属
		Intent scan = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals("com.raltelio.dingdinglawyer.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		// The scanned code arrives in the result extra and is passed on as lawyerNum; a result
		// with no data gives the unreadable-code toast instead.
		shadowOf(map).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "35001"));
		Intent exclusive = shadowOf(map).getNextStartedActivity();
		assertEquals(ExclusiveLawyer.class.getName(), exclusive.getComponent().getClassName());
		assertEquals("35001", exclusive.getStringExtra("lawyerNum"));
		// Selecting near first lets the second exclusive tap start the scanner again.
		map.findViewById(R.id.rb_near).performClick();
		map.findViewById(R.id.rb_exclusive).performClick();
		scan = shadowOf(map).getNextStartedActivityForResult().intent;
		shadowOf(map).receiveResult(scan, Activity.RESULT_OK, null);
		assertEquals("无法识别二维码", toast());

		map.findViewById(R.id.tv_homepage_bottom_default_mp).performClick(); // 预约
		assertEquals(ReservationAct.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.findViewById(R.id.btn_calllaywer).performClick(); // 叫律师
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping call lawyer swaps the content fragment and shows the back arrow.
		assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.framelayout_content) instanceof MapCallLaywerFragment);
		assertEquals(View.VISIBLE, map.iv_back.getVisibility());
	}

	@Test
	public void messageItemsShowAndATapShowsTheText() throws Exception {
		next(login("13800138025", null));
		MyMsgAct msgs = start(MyMsgAct.class, null);
		ListView list = msgs.findViewById(R.id.lv_news);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("哈哈", text(first, R.id.tv_news_title));
		assertEquals("哦哦", text(list.getAdapter().getView(1, null, list), R.id.tv_news_title));
		first.findViewById(R.id.ll_news_check).performClick();
		// Tapping an item's check area toasts that item's content text.
		assertEquals(text(first, R.id.tv_news_contect), toast());
	}

	@Test
	public void onlineServiceAnswersEachStart() throws Exception {
		final List<String> got = new ArrayList<>();
		App.getMsgManager().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i.getAction());
			}
		}, filter("OnlineService_11", "OnlineService_22", "OnlineService_33"));
		ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class).create();
		for (String loop : new String[] { "OnlineService_1", "OnlineService_2", "OnlineService_3" })
			service.withIntent(new Intent(app(), OnlineService.class).setAction(loop)).startCommand(0, 1);
		until(() -> got.size() == 3);
		assertEquals(Arrays.asList("OnlineService_11", "OnlineService_22", "OnlineService_33"), got);
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions) f.addAction(a);
		return f;
	}

	/** Where the map shows lawyer markers. */
	private static List<LatLng> lawyerSpots(MapAct map) throws Exception {
		List<LatLng> spots = new ArrayList<>();
		ViewGroup view = map.findViewById(R.id.map);
		for (int i = 0; i < view.getChildCount(); i++) {
			View v = view.getChildAt(i);
			// Lawyer markers are the map's children tagged with a Marker and drawn from the
			// default lawyer drawable; any other marker is skipped.
			if (v.getTag() instanceof Marker && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.dingding_gd_map_lawyer_default)
				spots.add(at((Marker) v.getTag()));
		}
		return spots;
	}

	/** The view showing this text under root. */
	private static View find(View root, String text) {
		// Depth-first in child order: returns the first TextView whose whole text equals text, or
		// null when none does.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}
}
