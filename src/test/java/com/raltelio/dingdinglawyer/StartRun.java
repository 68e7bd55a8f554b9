/*
 * Runs the app from start to finish and prints each screen's texts so the run can be followed on
 * the console: launch, a login with an SMS code, the map, then a new launch that goes straight to
 * the map with the saved login.
 */
package com.raltelio.dingdinglawyer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The README's start command: the backend stand-in and the app (MyApp, LaunchAct) in Robolectric.
 * It prints each screen it reaches: LaunchAct, Login, a login with an SMS code, MapAct, then a new start
 * with the saved login. The phone is -Dphone (default 13800138000).
 */
public class StartRun extends AppTest {
	@Test
	public void run() throws Exception {
		String phone = System.getProperty("phone", "13800138000");
		// the phone's position and its address, as the device and its geocoder give them
		position(26.08, 119.3, "福建省", "福州市", "福建省福州市鼓楼区五四路");
		Intent next = next(show(start(LaunchAct.class, null)));
		show(start(MapAct.class, next(show(login(phone, null)))));
		show(start(MapAct.class, next(show(start(LaunchAct.class, null)))));
	}

	private static <T extends Activity> T show(T act) {
		// Prints the class name and the window's texts in brackets, then returns the activity so
		// the calls can nest.
		System.out.println("== " + act.getClass().getSimpleName() + ":" + texts(act.getWindow().getDecorView(), " [", "]"));
		return act;
	}
}
