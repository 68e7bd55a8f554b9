/*
 * Base for the app's screen tests. Before each test, the static state of Order, User and
 * OrderLawyerInfo is reset, along with MyApp.map, the LocalBroadcastManager singleton and the
 * Toast holder. A local Server then starts, and the JVM HTTP proxy settings point at its port, so
 * every request the app makes reaches that server whatever host it names. Helpers act as the user
 * would (logging in with an SMS code, opening the map home, paying, scanning a QR code, recording
 * voice) and wait with until, which runs the main looper in 100 ms steps. The lawyer side and the
 * checks reach the server directly through call, bypassing the proxy.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.zxing.activity.CaptureActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Runs the app's screens against the backend stand-in, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
	/**
	 * The server's port for this test, set in startServer and used by the proxy settings and by
	 * call.
	 */
	protected int port;
	/** The shared state's values as a new process has them. */
	private static final Map<Field, Object> FRESH = new LinkedHashMap<>();

	@Before
	public void startServer() throws Exception {
		// The reset comes before the server starts and before the proxy is set.
		freshProcess();
		port = Server.start(0);
		// java.net sends plain HTTP through these properties when a connection names no proxy, so
		// every URL the app opens ends up at the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	/** One process per test: the app's static state, the message bus and the toast holder start fresh. */
	private static void freshProcess() throws Exception {
		// recordPath is one of Order's static fields; keeping this test's value stops the reset
		// below from putting back the first test's path.
		String recordPath = Order.recordPath; // set by MyApp.onCreate
		for (Class<?> c : new Class<?>[] { Order.class, User.class, OrderLawyerInfo.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					// The first sight of a field records its value; later sights restore it.
					if (FRESH.containsKey(f)) f.set(null, FRESH.get(f));
					else FRESH.put(f, f.get(null));
				}
		Order.recordPath = recordPath;
		MyApp.map.clear();
		// Dropping the singleton drops the receivers an earlier test registered; getInstance makes
		// a new one on next use.
		clear(LocalBroadcastManager.class, "mInstance");
		clear(cn.melsavel.ui.Toast.class, "toast");
	}

	/**
	 * Nulls a static field by name through reflection; an unknown name throws
	 * NoSuchFieldException.
	 */
	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's position and the address its geocoder gives for it. */
	protected static void position(double lat, double lng, String province, String city, String line) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setAddressLine(0, line);
		// The geocoder's results become this one address.
		shadowOf(GeocodeSearch.geocoder(app())).setFromLocation(Arrays.asList(a));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The last known GPS fix becomes this point, so code that reads the location and geocodes
		// it gets the address above.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The geocoder finds one place for what is typed: this address line at this point. */
	protected static void geocodes(String line, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		// This replaces the same result list that position sets, so whichever of the two runs last
		// decides what the geocoder returns.
		shadowOf(GeocodeSearch.geocoder(app())).setFromLocation(Arrays.asList(a));
	}

	/**
	 * Logs in with an SMS code and opens the map home from the login's intent at a position in 福州, with the
	 * polling service bound as the device would bind it; returns once the first address is shown.
	 */
	protected MapAct map(String phone) throws Exception {
		position(26.08, 119.3, "福建省", "福州市", "福建省福州市鼓楼区五四路");
		final MapAct map = openMap(phone).get();
		// A non-null bottom fragment is the sign that the first address has arrived; until gives
		// up after 30 s.
		until(() -> map.mapBottomDefaultFragment != null);
		return map;
	}

	/** Logs in and opens MapAct from the login's intent with the polling service bound, without feeding a position. */
	protected ActivityController<MapAct> openMap(String phone) throws Exception {
		// Login is made to fetch an SMS code; the intent it starts after logging in is the one
		// MapAct is built from.
		Intent intent = next(login(phone, null));
		OnlineService2 service = Robolectric.buildService(OnlineService2.class).create().get();
		// Any bindService to OnlineService2 now gets this service's binder, which is created
		// outside the activity.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OnlineService2.class), service.onBind(null));
		ActivityController<MapAct> c = Robolectric.buildActivity(MapAct.class, intent).setup();
		// Runs what the setup posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Holds a RecordButton while the microphone gives these bytes, then lets go. */
	protected static void record(View button, byte[] voice) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Pressing starts the button's recording; the file at recordPath is then overwritten with
		// the given bytes before release.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		try (FileOutputStream out = new FileOutputStream(Order.recordPath)) {
			out.write(voice);
		}
		// The release is stamped 2000 ms after the press, so the hold reads as two seconds long.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A push as the push service delivers it to the app's receiver. */
	protected static void push(String message, String extra) {
		// The explicit package routes the broadcast to the app's own receiver; idle delivers it
		// and runs what it posts.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The phone turns while an order poll is out: the screen stops, the poll goes out at once, and the screen is
	 * saved, destroyed and made anew with no looper run in between, so the poll's answer is read only after the old
	 * screen is destroyed. Returns the new screen.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> turnWhilePolling(ActivityController<T> screen) {
		screen.pause().stop();
		// sendBroadcastSync runs the receivers on this thread before returning, so the poll is
		// handled while the screen is stopped.
		App.getMsgManager().sendBroadcastSync(new Intent(OnlineService2.SET_ORDERED_LAWYER_INFO));
		Bundle state = new Bundle();
		screen.saveInstanceState(state).destroy();
		// Uses the same class and intent as before and sets it up with the saved bundle; the cast
		// is unchecked because getClass gives only Class<? extends Activity>.
		return Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.getIntent()).setup(state);
	}

	/** A lawyer's call (see the README), e.g. lawyer("accept", "prepay=1&pay_time=5"). */
	protected JSONObject lawyer(String call, String query) throws Exception {
		// Goes to /lawyer/<call>?<query> directly, not through the proxy.
		return call("/lawyer/" + call + "?" + query);
	}

	/**
	 * Registers a lawyer (a lawyer-side call), online at lng, lat with this phone and fee, and any more fields
	 * ("key=value"); returns its l_id.
	 */
	protected String register(String name, String card, String phone, double lng, double lat, int fee, String... more) throws Exception {
		// Values are joined without encoding, so they must not hold & or =; non-ASCII text such as
		// a Chinese name is percent-encoded later in call.
		String q = "l_name=" + name + "&l_zycard=" + card + "&l_phone=" + phone + "&lng=" + lng + "&lat=" + lat + "&l_excmoney=" + fee;
		for (String m : more) q += "&" + m;
		return lawyer("register", q).getString("l_id");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top, once one shows. */
	protected static Dialog dialog() throws Exception {
		// Waits until the most recently made dialog is showing; an older dialog still on screen
		// does not count once a newer one exists.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the MyDialog on top, once one with a message shows (a loading dialog has none). */
	protected static String dialogMsg() throws Exception {
		// Loops until the latest dialog is up and has text in tv_dialog_msg, then reads that text
		// again.
		until(() -> msg(ShadowDialog.getLatestDialog()) != null);
		return msg(ShadowDialog.getLatestDialog());
	}

	/** The message a dialog shows, or null when it is not up or has none. */
	protected static String msg(Dialog d) {
		// d is null before any dialog has been made.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog_msg);
		return t == null ? null : t.getText().toString();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view once the activity has it, and lets the main looper run what is due. */
	protected static void tap(Activity act, int id) throws Exception {
		// Waits up to 30 s for the view; idleMainLooper then runs the tasks the click posted that
		// are due.
		until(() -> act.findViewById(id) != null);
		act.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A lawyer-side or test call to the stand-in, straight to it. */
	protected JSONObject call(String path) throws Exception {
		// toASCIIString percent-encodes non-ASCII query text before URL parses it.
		URL u = new URL(new java.net.URI("http://127.0.0.1:" + port + path).toASCIIString());
		// NO_PROXY bypasses the http.proxy properties, so this request goes straight to the local
		// port.
		try (InputStream in = u.openConnection(Proxy.NO_PROXY).getInputStream()) {
			// The whole body is read as UTF-8 and must be one JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the main looper run (timers included) until the condition holds, for at most thirty seconds. */
	public static void until(Callable<Boolean> done) throws Exception {
		// The limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		// A condition that already holds returns at once without running the looper; an exception
		// thrown by the condition propagates.
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round moves the looper clock 100 ms, running due tasks and timers, then sleeps
			// 10 ms so that work on other threads, such as HTTP calls, can finish.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Logs in on the Login screen; with no code given, asks for one and reads it from the stand-in. */
	protected Login login(String phone, String code) throws Exception {
		// Login opens with no intent.
		Login act = start(Login.class, null);
		((EditText) act.findViewById(R.id.et_phone)).setText(phone);
		if (code == null) {
			// The code request goes out through the proxy; smsCode then waits until the server has
			// sent a code.
			act.findViewById(R.id.btn_verifyCode).performClick();
			code = smsCode(phone);
		}
		((EditText) act.findViewById(R.id.et_verifyCode)).setText(code);
		// The login button is found by position, as the last child of the layout root under the
		// content frame.
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick(); // 登录
		return act;
	}

	/** The SMS code the stand-in sent to the phone, once it has sent one (a lawyer-side call). */
	protected String smsCode(String phone) throws Exception {
		// Polls the server until its reply carries a code, then asks once more to read it.
		until(() -> call("/lawyer/sms?phone=" + phone).has("code"));
		return call("/lawyer/sms?phone=" + phone).getString("code");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Waits for the activity to start another one, and returns that intent. */
	protected static Intent next(final Activity act) throws Exception {
		// A one-slot array, because the anonymous Callable can only capture final locals.
		final Intent[] got = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next started intent off the queue, so a later next waits for
				// a new start.
				got[0] = shadowOf(act).getNextStartedActivity();
				return got[0] != null;
			}
		});
		return got[0];
	}

	/**
	 * Tops the user's balance up (a lawyer-side call), then pays from it on the PayStartActivity that from opens;
	 * returns the intent that screen starts once paid.
	 */
	protected Intent payFromBalance(Activity from, double amount) throws Exception {
		// The top-up goes straight to the server for User.id. next(from) is the intent from starts
		// for payment, and the outer next is what the pay screen starts once paid.
		lawyer("topup", "u_id=" + User.id + "&amount=" + amount);
		return next(pay(next(from)));
	}

	/** The PayStartActivity this intent starts, once its amounts have loaded. */
	protected static PayStartActivity payScreen(Intent intent) throws Exception {
		PayStartActivity pay = start(PayStartActivity.class, intent);
		// The balance reads - until the amounts arrive.
		until(() -> !text(pay, R.id.tv_balance).equals("-"));
		return pay;
	}

	/** Taps 支付 on the PayStartActivity this intent starts, once its amounts have loaded; returns it closed. */
	protected static PayStartActivity pay(Intent intent) throws Exception {
		PayStartActivity pay = payScreen(intent);
		pay.findViewById(R.id.btn_send).performClick();
		// Done once the pay screen finishes itself.
		until(pay::isFinishing);
		return pay;
	}

	/**
	 * The QR scanner that from opened for a result is pointed at a QR code holding text: its preview surface comes
	 * up, the camera gives one frame with the code, and the scanner's answer goes back to from.
	 */
	protected static void scan(Activity from, String text) throws Exception {
		Intent intent = next(from);
		CaptureActivity scanner = start(CaptureActivity.class, intent);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Tells each registered callback that the surface exists, as the device would when the
		// preview comes up.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		// The scanner's private camera field, read by reflection to learn the preview size and to
		// feed it a frame.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the full preview size, so each matrix cell maps to one luminance
		// byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// For a 640 by 480 preview, that is 307200 luminance bytes plus 153600 chroma bytes,
		// 460800 in all.
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then grey chroma
		// Every byte starts at 128; the loop below then overwrites the luminance part.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// Hands the scanner's answer back to from, as result does.
		result(from, scanner);
	}

	/** The stand-in's orders, oldest first (a lawyer-side call). */
	protected JSONArray orders() throws Exception {
		return lawyer("orders", "").getJSONArray("data");
	}

	/** The stand-in's newest order (as /lawyer/orders lists it), or null before any. */
	protected JSONObject newestOrder() throws Exception {
		JSONArray all = orders();
		// The list runs oldest first, so the newest order is last.
		return all.length() == 0 ? null : all.getJSONObject(all.length() - 1);
	}

	/** The markers on the activity's map (R.id.map), as the map shows them: each is an icon view tagged with its Marker. */
	protected static List<Marker> markers(Activity act) {
		List<Marker> all = new ArrayList<>();
		ViewGroup map = act.findViewById(R.id.map);
		// Only children tagged with a Marker count as markers.
		for (int k = 0; k < map.getChildCount(); k++)
			if (map.getChildAt(k).getTag() instanceof Marker) all.add((Marker) map.getChildAt(k).getTag());
		return all;
	}

	/** Where a marker stands (latitude, longitude), or null while it is held at a screen point. */
	protected static LatLng at(Marker m) throws Exception {
		Field f = Marker.class.getDeclaredField("position");
		f.setAccessible(true);
		// Read by reflection from the private field position.
		return (LatLng) f.get(m);
	}

	/** The info window the activity's map shows (its one child view that is not a marker), or null when none is shown. */
	protected static View infoWindow(Activity act) {
		ViewGroup map = act.findViewById(R.id.map);
		// The first child not tagged with a Marker is taken as the info window.
		for (int k = 0; k < map.getChildCount(); k++)
			if (!(map.getChildAt(k).getTag() instanceof Marker)) return map.getChildAt(k);
		return null;
	}

	/** The text of a view in the info window the map shows, or null when none is shown. */
	protected static String info(Activity act, int id) {
		View w = infoWindow(act);
		// Also null when the window has no view with this id.
		return w == null || w.findViewById(id) == null ? null : text(w, id);
	}

	/** The content of the popup window on top, once one shows. */
	protected static View popup() throws Exception {
		until(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** 指定 on the map home: the RankingActivity it opens. */
	protected static RankingActivity ranking(MapAct map) throws Exception {
		((RadioButton) map.findViewById(R.id.rb_assign)).setChecked(true);
		// Checking the button makes MapAct start another screen; that intent is used here to start
		// RankingActivity.
		return start(RankingActivity.class, next(map));
	}

	/** Taps a row of the ranking, once it lists that many: the lawyer's AssignLawyerDetail. */
	protected static AssignLawyerDetail detail(RankingActivity r, int row) throws Exception {
		ListView list = r.findViewById(R.id.lv_query);
		// Waits until a row exists at index row.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		// No row view is passed; the position and the id are both row.
		list.performItemClick(null, row, row);
		return start(AssignLawyerDetail.class, next(r));
	}

	/** Taps an entry (its tv_item) in the list of the pop-up on top (listId 0: the pop-up is the list). */
	protected static void pick(int listId, int pos) {
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		// listId 0 means the pop-up's content is itself the list.
		ListView list = listId == 0 ? (ListView) content : content.findViewById(listId);
		// The row is built fresh by the adapter rather than taken from the screen, so the click
		// relies on getView setting the listener on tv_item.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_item).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Hands a finished activity's result to the activity that started it for a result, as the system does. */
	protected static void result(Activity caller, Activity done) {
		// Robolectric matches done's intent to the request caller made, to recover its request
		// code; idle then runs what the result handling posts.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the dialog on top shows this message (a MyDialog's text changes while it is up). */
	protected static void dialogShows(String msg) throws Exception {
		// Written as msg.equals so that a null message simply does not match.
		until(() -> msg.equals(msg(ShadowDialog.getLatestDialog())));
	}

	/** Waits for the dialog on top to show this message and answers 是 (btn_sure). */
	protected static void sure(String msg) throws Exception {
		dialogShows(msg);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view and starts the screen the tap opens, with the intent the app built. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity act, int id) throws Exception {
		act.findViewById(id).performClick();
		Intent i = next(act);
		// The class comes from the intent's component name; asSubclass throws ClassCastException
		// if it is not an Activity.
		return (T) start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Each data row of a list as its adapter makes it: the row's texts joined by spaces. */
	protected static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping skips header and footer views, so only data rows count.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		// Each row is built anew with no recycled view, and its leading space is trimmed.
		for (int i = 0; a != null && i < a.getCount(); i++) rows.add(texts(a.getView(i, null, list)).trim());
		return rows;
	}

	/** The texts a view shows, each after a space. */
	protected static String texts(View v) {
		return texts(v, " ", "");
	}

	/** The texts a view shows, each between before and after. */
	protected static String texts(View v, String before, String after) {
		// A view that is not VISIBLE adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder b = new StringBuilder();
		// Only non-empty TextViews add text; buttons and edit fields are TextViews too.
		if (v instanceof TextView && ((TextView) v).length() > 0) b.append(before).append(((TextView) v).getText()).append(after);
		// Children follow in order, depth first, after the group's own text.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i), before, after));
		return b.toString();
	}

	/** What the stand-in answers to a GET of the url, sent as the device sends it (through the proxy). */
	protected static byte[] get(String url) throws Exception {
		// openStream uses the proxy properties, so the local server answers whatever host the url
		// names.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** get(url) as UTF-8 text. */
	protected static String page(String url) throws Exception {
		return new String(get(url), StandardCharsets.UTF_8);
	}

	/** A request to the stand-in as the app sends it (through the proxy), e.g. api("type=user_mymoney&u_id=100"). */
	protected static JSONObject api(String query) throws Exception {
		return new JSONObject(page("http://app-service.example/index.php/Home/Apiuser/index?" + query));
	}

	/** What the stand-in holds about the logged-in user, as its login reply gives it. */
	protected static JSONObject stored() throws Exception {
		// Sends the login request with the current User.phone and MyDevice.IMEI, and takes
		// data.user from the reply.
		return api("type=user_login2&phone=" + User.phone + "&imei=" + MyDevice.IMEI).getJSONObject("data").getJSONObject("user");
	}

	/**
	 * The user (logged in, MapAct open) sends a 电询 抢单 order from CallLawyer opened as MapAct opens it, with no
	 * order of the app under way; returns the order's o_id once the stand-in has it.
	 */
	protected static String sendOrder() throws Exception {
		final String before = Order.oid;
		// An explicit intent with no extras, as MapAct opens it.
		CallLawyer call = start(CallLawyer.class, new Intent(app(), CallLawyer.class));
		((EditText) call.findViewById(R.id.et_sendText)).setText("合同纠纷咨询");
		call.findViewById(R.id.btn_next).performClick();
		// Waits for Order.oid to change from the value it held before the send.
		until(() -> !Order.oid.equals(before));
		return Order.oid;
	}

	/**
	 * A sent order (sendOrder) that the lawyer accepts, serves and finishes for the fee, and that the user pays
	 * from the balance (at least the fee) on PayStartActivity; returns the order's o_id.
	 */
	protected String paidOrder(String lawyerId, double fee) throws Exception {
		// q is shared by accept, start and finish; accept adds prepay=0 to it.
		String oid = sendOrder(), q = "o_id=" + oid + "&l_id=" + lawyerId + "&account=" + fee;
		lawyer("accept", q + "&prepay=0");
		lawyer("start", q);
		lawyer("finish", q);
		// The pay screen opens with no extras, and pay waits until it closes.
		pay(new Intent(app(), PayStartActivity.class));
		return oid;
	}
}
