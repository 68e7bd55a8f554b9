/*
 * Checks how the launch screen routes and how the login screen behaves. Without a saved login,
 * launch opens Login. A code login opens the map and saves the phone. A later launch with the
 * in-memory user id cleared logs in again to the same id, and an empty phone or a wrong code stops
 * login with a message and starts no screen.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.melsavel.util.SPUtil;

import com.raltelio.dingdinglawyer.bean.User;

import org.junit.Test;

public class LaunchLoginTest extends AppTest {

	@Test
	public void startWithoutSavedLoginOpensLogin() throws Exception {
		assertEquals(Login.class.getName(), next(start(LaunchAct.class, null)).getComponent().getClassName());
	}

	@Test
	public void loginWithCodeOpensMapAndNextStartLogsInAgain() throws Exception {
		Intent map = next(login("13800138000", null));
		assertEquals(MapAct.class.getName(), map.getComponent().getClassName());
		String id = User.id;
		assertTrue(id.length() > 0);
		assertEquals("13800138000", SPUtil.getString("phone"));

		// Clearing the id in memory makes the next launch prove it recovers the same id from the
		// saved login.
		User.id = "";
		map = next(start(LaunchAct.class, null));
		assertEquals(MapAct.class.getName(), map.getComponent().getClassName());
		assertEquals(id, User.id);
		start(MapAct.class, map);
	}

	@Test
	public void loginRefusesEmptyPhoneAndWrongCode() throws Exception {
		login("", "1234");
		assertEquals("请输入手机号", toast());

		final Login act = login("13800138001", "0000");
		assertEquals("验证码错误", dialogMsg());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
