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
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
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
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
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
	protected int port;
	/** The shared state's values as a new process has them. */
	private static final Map<Field, Object> FRESH = new LinkedHashMap<>();

	@Before
	public void startServer() throws Exception {
		freshProcess();
		port = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	/** One process per test: the app's static state, the message bus and the toast holder start fresh. */
	private static void freshProcess() throws Exception {
		String recordPath = Order.recordPath; // set by MyApp.onCreate
		for (Class<?> c : new Class<?>[] { Order.class, User.class, OrderLawyerInfo.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					if (FRESH.containsKey(f)) f.set(null, FRESH.get(f));
					else FRESH.put(f, f.get(null));
				}
		Order.recordPath = recordPath;
		MyApp.map.clear();
		clear(LocalBroadcastManager.class, "mInstance");
		clear(cn.melsavel.ui.Toast.class, "toast");
	}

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
		shadowOf(GeocodeSearch.geocoder(app())).setFromLocation(Arrays.asList(a));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * Logs in with an SMS code and opens the map home from the login's intent at a position in 福州, with the
	 * polling service bound as the device would bind it; returns once the first address is shown.
	 */
	protected MapAct map(String phone) throws Exception {
		position(26.08, 119.3, "福建省", "福州市", "福建省福州市鼓楼区五四路");
		Intent intent = next(login(phone, null));
		OnlineService2 service = Robolectric.buildService(OnlineService2.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OnlineService2.class), service.onBind(null));
		final MapAct map = start(MapAct.class, intent);
		until(() -> map.mapBottomDefaultFragment != null);
		return map;
	}

	/** Holds a RecordButton while the microphone gives these bytes, then lets go. */
	protected static void record(View button, byte[] voice) throws Exception {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		try (FileOutputStream out = new FileOutputStream(Order.recordPath)) {
			out.write(voice);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A push as the push service delivers it to the app's receiver. */
	protected static void push(String message, String extra) {
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A lawyer's call (see the README), e.g. lawyer("accept", "prepay=1&pay_time=5"). */
	protected JSONObject lawyer(String call, String query) throws Exception {
		return call("/lawyer/" + call + "?" + query);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top, once one shows. */
	protected static Dialog dialog() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the MyDialog on top. */
	protected static String dialogMsg() throws Exception {
		return ((TextView) dialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A lawyer-side or test call to the stand-in, straight to it. */
	protected JSONObject call(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(new java.net.URI("http://127.0.0.1:" + port + path).toASCIIString()).openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Lets the main looper run (timers included) until the condition holds, for at most thirty seconds. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Logs in on the Login screen; with no code given, asks for one and reads it from the stand-in. */
	protected Login login(String phone, String code) throws Exception {
		Login act = start(Login.class, null);
		((EditText) act.findViewById(R.id.et_phone)).setText(phone);
		if (code == null) {
			act.findViewById(R.id.btn_verifyCode).performClick();
			until(() -> call("/lawyer/sms?phone=" + phone).has("code"));
			code = call("/lawyer/sms?phone=" + phone).getString("code");
		}
		((EditText) act.findViewById(R.id.et_verifyCode)).setText(code);
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick(); // 登录
		return act;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Waits for the activity to start another one, and returns that intent. */
	protected static Intent next(final Activity act) throws Exception {
		final Intent[] got = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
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
		lawyer("topup", "u_id=" + User.id + "&amount=" + amount);
		return next(pay(next(from)));
	}

	/** Taps 支付 on the PayStartActivity this intent starts, once its amounts have loaded; returns it closed. */
	protected static PayStartActivity pay(Intent intent) throws Exception {
		PayStartActivity pay = start(PayStartActivity.class, intent);
		until(() -> !text(pay, R.id.tv_balance).equals("-"));
		pay.findViewById(R.id.btn_send).performClick();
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
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then grey chroma
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(from).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's newest order (as /lawyer/orders lists it), or null before any. */
	protected JSONObject newestOrder() throws Exception {
		JSONArray all = lawyer("orders", "").getJSONArray("data");
		return all.length() == 0 ? null : all.getJSONObject(all.length() - 1);
	}

	/** The markers on the activity's map (R.id.map), as the map shows them: each is an icon view tagged with its Marker. */
	protected static List<Marker> markers(Activity act) {
		List<Marker> all = new ArrayList<>();
		ViewGroup map = act.findViewById(R.id.map);
		for (int k = 0; k < map.getChildCount(); k++)
			if (map.getChildAt(k).getTag() instanceof Marker) all.add((Marker) map.getChildAt(k).getTag());
		return all;
	}

	/** Where a marker stands (latitude, longitude), or null while it is held at a screen point. */
	protected static LatLng at(Marker m) throws Exception {
		Field f = Marker.class.getDeclaredField("position");
		f.setAccessible(true);
		return (LatLng) f.get(m);
	}

	/** The text of a view in the info window the map shows, or null when none is shown. */
	protected static String info(Activity act, int id) {
		ViewGroup map = act.findViewById(R.id.map);
		for (int k = 0; k < map.getChildCount(); k++)
			if (!(map.getChildAt(k).getTag() instanceof Marker) && map.getChildAt(k).findViewById(id) != null)
				return ((TextView) map.getChildAt(k).findViewById(id)).getText().toString();
		return null;
	}

	/** The content of the popup window on top, once one shows. */
	protected static View popup() throws Exception {
		until(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Hands a finished activity's result to the activity that started it for a result, as the system does. */
	protected static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the dialog on top shows this message (a MyDialog's text changes while it is up). */
	protected static void dialogShows(String msg) throws Exception {
		until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog_msg);
			return t != null && msg.equals(t.getText().toString());
		});
	}

	/** Taps the view and starts the screen the tap opens, with the intent the app built. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity act, int id) throws Exception {
		act.findViewById(id).performClick();
		Intent i = next(act);
		return (T) start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Each data row of a list as its adapter makes it: the row's texts joined by spaces. */
	protected static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) rows.add(texts(a.getView(i, null, list)).trim());
		return rows;
	}

	/** The texts a view shows, each after a space. */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).length() > 0) b.append(' ').append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** A request to the stand-in as the app sends it (through the proxy), e.g. api("type=user_mymoney&u_id=100"). */
	protected static JSONObject api(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app-service.example/index.php/Home/Apiuser/index?" + query).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** What the stand-in holds about the logged-in user, as its login reply gives it. */
	protected static JSONObject stored() throws Exception {
		return api("type=user_login2&phone=" + User.phone + "&imei=" + MyDevice.IMEI).getJSONObject("data").getJSONObject("user");
	}

	/**
	 * The user (logged in, MapAct open) sends a 电询 抢单 order from CallLawyer opened as MapAct opens it, with no
	 * order of the app under way; returns the order's o_id once the stand-in has it.
	 */
	protected static String sendOrder() throws Exception {
		final String before = Order.oid;
		CallLawyer call = start(CallLawyer.class, new Intent(app(), CallLawyer.class));
		((EditText) call.findViewById(R.id.et_sendText)).setText("合同纠纷咨询");
		call.findViewById(R.id.btn_next).performClick();
		until(() -> !Order.oid.equals(before));
		return Order.oid;
	}

	/**
	 * A sent order (sendOrder) that the lawyer accepts, serves and finishes for the fee, and that the user pays
	 * from the balance (at least the fee) on PayStartActivity; returns the order's o_id.
	 */
	protected String paidOrder(String lawyerId, double fee) throws Exception {
		String oid = sendOrder(), q = "o_id=" + oid + "&l_id=" + lawyerId + "&account=" + fee;
		lawyer("accept", q + "&prepay=0");
		lawyer("start", q);
		lawyer("finish", q);
		pay(new Intent(app(), PayStartActivity.class));
		return oid;
	}
}
