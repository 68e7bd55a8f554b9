package cn.melsavel.net;

import static com.raltelio.dingdinglawyer.AppTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import cn.melsavel.App;
import cn.melsavel.bean.HttpConfig;
import cn.melsavel.net.toolbox.CallBack;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BaseHttpActivityTest {
	static final String REPLY = "{\"msg\":\"好\"}";
	final List<String> requests = new CopyOnWriteArrayList<String>();
	volatile int failures;
	HttpServer server;
	BaseActivity act;
	Map<String, String> params = new LinkedHashMap<String, String>();
	String reply;
	boolean onMain;
	CallBack callBack = new CallBack() {
		@Override
		public void str(String str) {
			reply = str;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}
	};

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", ex -> {
			String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).readLine();
			requests.add(ex.getRequestMethod() + " " + body + " " + ex.getRequestHeaders().getFirst("User-Agent"));
			byte[] out = REPLY.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(requests.size() <= failures ? 500 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		HttpConfig.UrlHead = "http://127.0.0.1:" + server.getAddress().getPort();
		act = Robolectric.buildActivity(BaseActivity.class).setup().get();
		params.put("type", "user_login2");
		params.put("phone", "138 0000");
	}

	@After
	public void tearDown() {
		server.stop(0);
		HttpConfig.UrlHead = "";
	}

	@Test
	public void sendPostReachesServerAndReplyReachesCallBackOnMainThread() throws Exception {
		act.sendPost("/api", params, callBack);
		until(() -> reply != null);
		assertEquals("POST type=user_login2&phone=138+0000 " + ((BaseHttpActivity) act).userAgent, requests.get(0));
		assertEquals(REPLY, reply);
		assertTrue(onMain);
	}

	@Test
	public void finishDropsTheAnswersOfEveryPendingRequest() throws Exception {
		Map<String, String> next = new LinkedHashMap<String, String>(params);
		next.put("page", "2");
		act.sendPost("/api", params, callBack);
		act.sendPost("/api", next, callBack);
		act.finish();
		for (int i = 0; i < 100; i++) { // a second for any answer to come back
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNull("no answer reaches the finished activity", reply);
	}

	@Test
	public void failedPostOffersRetryThatSendsTheSamePostAgain() throws Exception {
		failures = 1;
		act.sendPost("/api", params, callBack);
		until(() -> act.getDialog().isShowing());
		assertEquals("服务器繁忙，请稍后重试", ((TextView) act.getDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
		assertEquals(null, reply);
		act.getDialog().findViewById(R.id.btn_sure).performClick();
		assertFalse(act.getDialog().isShowing());
		until(() -> reply != null);
		assertEquals(2, requests.size());
		assertEquals(requests.get(0), requests.get(1));
	}
}
