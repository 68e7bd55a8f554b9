/*
 * Checks three App utilities. MsgReceiver gets only the actions it added, and nothing after
 * destroy. SPUtil reads back saved values after being set up again. ViewUtil scales sizes,
 * margins, padding and text size by the ratio of screen to design size.
 */
package cn.melsavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.melsavel.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UtilTest {

	@Test
	public void msgReceiverGetsAddedActionsUntilDestroyed() {
		final List<String> got = new ArrayList<String>();
		MsgReceiver receiver = new MsgReceiver() {
			@Override
			public void onReceiveMsg(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		};
		receiver.addAction("a");
		receiver.addAction("b", true);
		App.sendMsg(new Intent("a"));
		// No receiver added c, so it must not arrive.
		App.sendMsg(new Intent("c"));
		App.sendMsg(new Intent("b"));
		// Delivery happens on the main looper; running it before destroy lets a and b arrive.
		shadowOf(Looper.getMainLooper()).idle();
		receiver.destroy();
		App.sendMsg(new Intent("a"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only a and b, in send order; the a sent after destroy is not received.
		assertEquals(Arrays.asList("a", "b"), got);
	}

	@Test
	public void spUtilKeepsWhatItSaved() {
		SPUtil.init(RuntimeEnvironment.getApplication());
		SPUtil.saveString("phone", "13800000000");
		SPUtil.saveBoolean("isLogin", true);
		// A second init must still find the values saved before it.
		SPUtil.init(RuntimeEnvironment.getApplication());
		assertEquals("13800000000", SPUtil.getString("phone"));
		assertTrue(SPUtil.getBoolean("isLogin", false));
		// A key never saved reads as an empty string, not null.
		assertEquals("", SPUtil.getString("never"));
	}

	/**
	 * The qualifiers give a 540 by 960 dp screen at mdpi, where one dp is one pixel.
	 */
	@Test
	@Config(qualifiers = "w540dp-h960dp-mdpi")
	public void viewUtilScalesByDeviceToUiRatio() {
		// App.onCreate measured a 540x960 screen against the 1080x1920 UI ruler: ratio 0.5
		assertEquals(20, ViewUtil.scaleValue(40f));
		LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
		TextView tv = new TextView(root.getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 20, 30, 40);
		tv.setPadding(8, 0, 0, 16);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
		root.addView(tv, lp);
		// Each size is halved: width 200 becomes 100, margins 10 20 30 40 become 5 10 15 20,
		// padding 8 and 16 becomes 4 and 8, and text 48 px becomes 24; WRAP_CONTENT is a flag and
		// is left as it is.
		ViewUtil.scaleContentView(root);
		assertEquals(100, lp.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
		assertEquals(Arrays.asList(5, 10, 15, 20), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
		assertEquals(4, tv.getPaddingLeft());
		assertEquals(8, tv.getPaddingBottom());
		assertEquals(24f, tv.getTextSize(), 0.01f);
	}
}
