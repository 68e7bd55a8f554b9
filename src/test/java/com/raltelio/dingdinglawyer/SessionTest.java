/*
 * Runs the session work around the screens: the update check Login makes at start, the forced
 * logout push, leaving from Login, logging out from settings, sending a screen with no user back
 * to LaunchAct, recommending a friend, and the settings, About and WebInfo screens. Push state is
 * read from the "jpush" preferences, and the login from SPUtil and the static User and Order
 * fields that logging out clears. Dialog checks read ShadowDialog's latest dialog, so each check
 * must come right after the step that shows it.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.util.SPUtil;

import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Session jobs: update check, forced re-login, exit, log out, the session guard, recommend, settings, About, WebInfo. */
public class SessionTest extends AppTest {

	@Test
	public void newerVersionDownloadsAndDropsTheUnsignedArchive_forcedLaterEndsTheApp() throws Exception {
		// A body of 10000 repeating letters is the download; the progress later reads 9K, which is
		// 10000 bytes counted in whole kilobytes of 1024.
		StringBuilder apk = new StringBuilder();
		for (int i = 0; i < 10000; i++) apk.append((char) ('a' + i % 26));
		lawyer("release", "versionCode=2&forceupdate=0&apk=" + apk);
		Login login = start(Login.class, null);
		// Login checks the release at start, and a newer versionCode shows this dialog.
		assertEquals("发现新版本", ((TextView) dialog().findViewById(R.id.tv_dialog_title)).getText().toString());
		dialog().findViewById(R.id.btn_sure).performClick(); // 立即更新
		final Dialog progress = ShadowDialog.getLatestDialog();
		final TextView pro = progress.findViewById(R.id.tv_pro);
		// The progress dialog closes once the download ends.
		until(() -> !progress.isShowing());
		assertEquals("已更新：9K (100%)", pro.getText().toString());
		// The downloaded file is gone afterwards, no activity is started and Login stays open.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "update/dingdingLawyer.apk").exists());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// With forceupdate=1, choosing 稍后更新 ends the app instead of carrying on.
		lawyer("release", "versionCode=2&forceupdate=1&apk=x");
		final Login again = start(Login.class, null);
		// The wait skips the earlier progress dialog and needs the new update dialog to be
		// showing.
		until(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
		dialog().findViewById(R.id.btn_cancle).performClick(); // 稍后更新
		assertEquals("请更新到最新版再使用", toast());
		until(again::isFinishing);
	}

	@Test
	public void forcedLogoutAsksToLogInAgainAndStopsThePolls() throws Exception {
		final MapAct map = map("13800138010");
		// Counts the OnlineService_11 broadcasts, which the test treats as the polls.
		final int[] polls = new int[1];
		App.getMsgManager().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				polls[0]++;
			}
		}, new IntentFilter("OnlineService_11"));
		// Waits for at least one poll, so a zero later shows that the polls stopped.
		until(() -> polls[0] > 0);

		push("action.onForceExitLogin", null);
		assertEquals("你的帐号在已其它手机上登录,请重新登录", dialogMsg());
		polls[0] = 0;
		// 25 seconds of idle main looper with no broadcast shows polling stopped after the push.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertEquals(0, polls[0]);
		dialog().findViewById(R.id.btn_sure).performClick(); // 重新登录
		assertEquals(Login.class.getName(), next(map).getComponent().getClassName());
		assertTrue(map.isFinishing());

		// ExitDialogAct offers leaving or logging in again, and 重新登录 leads to Login.
		ExitDialogAct exit = start(ExitDialogAct.class, new Intent(app(), ExitDialogAct.class));
		assertEquals("退出应用", text(exit, R.id.btn_cancle));
		assertEquals("重新登录", text(exit, R.id.btn_sure));
		exit.findViewById(R.id.btn_sure).performClick();
		assertEquals(Login.class.getName(), next(exit).getComponent().getClassName());
	}

	@Test
	public void backOnLoginAsksAndLeavingClearsThePushAlias() throws Exception {
		map("13800138011");
		// Logging in sets the push alias in the jpush preferences to the user's id.
		until(() -> User.id.equals(jpush().getString("alias", null)));
		Login login = start(Login.class, null);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否要离开了呢？", dialogMsg());
		dialog().findViewById(R.id.btn_sure).performClick(); // 是滴
		// Leaving sets the alias to "-1" and marks the push service stopped.
		assertEquals("-1", jpush().getString("alias", null));
		assertTrue(jpush().getBoolean("stopped", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logOutClearsLoginAndOrderAndTheNextStartStaysOnLogin() throws Exception {
		MapAct map = map("13800138012");
		// Calling a lawyer leaves a waiting order, with Order.status 0, so logging out has an
		// order to clear.
		map.findViewById(R.id.btn_calllaywer).performClick(); // 叫律师
		// Idling runs the posted work so the order button exists before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.btn_call_laywer_order).performClick();
		until(() -> Order.status == 0);
		SystemSettingActivity settings = start(SystemSettingActivity.class, new Intent(map, SystemSettingActivity.class));
		settings.findViewById(R.id.btn_exit).performClick();
		assertEquals(Login.class.getName(), next(settings).getComponent().getClassName());
		// With isLogin false, the next LaunchAct goes to Login.
		assertFalse(SPUtil.getBoolean("isLogin", true));
		assertEquals("-1", jpush().getString("alias", null));
		assertEquals(-1, Order.status);
		assertTrue(map.isFinishing());

		assertEquals(Login.class.getName(), next(start(LaunchAct.class, null)).getComponent().getClassName());
	}

	@Test
	public void screenResumedWithoutUserOpensLaunch() throws Exception {
		next(login("13800138013", null));
		User.id = ""; // the process was restarted
		SystemSettingActivity settings = start(SystemSettingActivity.class, null);
		// SystemSettingActivity started with no user id starts LaunchAct and finishes itself.
		assertEquals(LaunchAct.class.getName(), next(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void recommendingAFriendKeepsTheLoginPhone() throws Exception {
		next(login("13800138014", null));
		final MyRecommendAct act = start(MyRecommendAct.class, null);
		final ImageView qr = act.findViewById(R.id.iv_qrcode);
		// The QR image is drawn after the screen starts; a bitmap 240 pixels wide marks it done.
		until(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240);

		EditText phone = act.findViewById(R.id.et_phone);
		// Seven digits fail the phone check before any code is sent.
		phone.setText("1390000");
		act.findViewById(R.id.btn_verifyCode).performClick();
		assertEquals("手机号格式不正确", toast());

		phone.setText("13900002222");
		act.findViewById(R.id.btn_verifyCode).performClick();
		((EditText) act.findViewById(R.id.et_verifyCode)).setText(smsCode("13900002222"));
		// The friend's SMS code is put in et_verifyCode before sending.
		act.findViewById(R.id.btn_send).performClick();
		assertEquals("推荐成功,好友首次登录后您将获得优惠券", answer());
		// The saved phone stays the login phone, not the friend's.
		assertEquals("13800138014", SPUtil.getString("phone"));

		// With the id cleared, LaunchAct restores the login from the saved data and goes to the
		// map with the login phone.
		User.id = "";
		assertEquals(MapAct.class.getName(), next(start(LaunchAct.class, null)).getComponent().getClassName());
		assertEquals("13800138014", User.phone);
	}

	@Test
	public void settingsRowsOpenTheirGuides() throws Exception {
		next(login("13800138015", null));
		SystemSettingActivity settings = start(SystemSettingActivity.class, null);
		// rows and titles are paired by index, so both arrays must keep the same length and order.
		int[] rows = { R.id.ll_system_attachment, R.id.ll_system_exclusive, R.id.ll_system_specified, R.id.ll_system_cableinquiry,
				R.id.ll_system_book, R.id.ll_system_law };
		String[] titles = { "附近使用指南", "专属使用指南", "指定使用指南", "电询使用指南", "代书使用指南", "法律条款" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so every click is checked
			// against its own start.
			Intent web = shadowOf(settings).getNextStartedActivity();
			assertEquals(WebInfo.class.getName(), web.getComponent().getClassName());
			assertEquals(titles[i], web.getStringExtra("title"));
			// Each guide's url must load a page with a <title>, and the url is the failure
			// message.
			assertTrue(web.getStringExtra("url"), page(web.getStringExtra("url")).contains("<title>"));
		}
		settings.findViewById(R.id.ll_system_about).performClick();
		assertEquals(AboutAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndFindsItCurrent() throws Exception {
		next(login("13800138016", null));
		SystemSettingActivity settings = start(SystemSettingActivity.class, null);
		settings.findViewById(R.id.ll_system_about).performClick();
		AboutAct about = start(AboutAct.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("V1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.ll_update).performClick(); // 检查更新
		// The update check finds no newer release here and says so in a dialog.
		assertEquals("当前版本V1.0已是最新版本!", answer());
	}

	@Test
	public void webInfoLoadsTheUrlUnderTheTitle() throws Exception {
		next(login("13800138017", null));
		SystemSettingActivity settings = start(SystemSettingActivity.class, null);
		settings.findViewById(R.id.ll_system_law).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		WebInfo web = start(WebInfo.class, intent);
		assertEquals("法律条款", text(web, R.id.tv_title));
		ViewGroup root = web.findViewById(R.id.ll_root);
		// The WebView is the last child of ll_root, added after the title.
		WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
		assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
	}

	/** The message of the dialog that follows a request's loading dialog. */
	private static String answer() throws Exception {
		// Waiting for a dialog that has tv_dialog_msg skips the loading dialog and finds the
		// reply.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg) != null);
		return dialogMsg();
	}

	private static SharedPreferences jpush() {
		// The push state the tests read, the alias and the stopped flag, lives in the "jpush"
		// preferences.
		return app().getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}
}
