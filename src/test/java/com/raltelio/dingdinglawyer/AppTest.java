package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

/** Runs the app's screens against the backend stand-in, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
	protected int port;

	@Before
	public void startServer() throws Exception {
		port = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	/** A lawyer-side or test call to the stand-in, straight to it. */
	protected JSONObject call(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Lets the main looper run (timers included) until the condition holds, for at most ten seconds. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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
}
