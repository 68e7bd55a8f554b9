/*
 * Attaches a SlidingMenu to a plain Activity and checks one open-and-close cycle. Toggle slides
 * the content layer right until only the behind offset stays visible. A tap on that visible strip
 * slides it back. The open and closed listeners fire once each, in that order.
 */
package cn.melsavel.ui.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.melsavel.ui.slidingmenu.listener.OnClosedListener;
import cn.melsavel.ui.slidingmenu.listener.OnOpenListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingMenuTest {
	/**
	 * Listener calls are appended in order, so the final string shows both their order and their
	 * count.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void drawerOpensAndClosesAndCallsItsListeners() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TextView content = new TextView(activity);
		activity.setContentView(content);
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setTouchModeAbove(2);
		menu.setShadowWidthRes(android.R.dimen.app_icon_size);
		menu.setBehindOffsetRes(android.R.dimen.app_icon_size);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, 1);
		// This layout's TextView has id text1, which is looked up below to check whether the menu
		// shows.
		menu.setMenu(android.R.layout.simple_list_item_1);
		menu.setOnOpenListener(new OnOpenListener() {
			public void onOpen() {
				calls.append("open ");
			}
		});
		menu.setOnClosedListener(new OnClosedListener() {
			public void onClosed() {
				calls.append("closed");
			}
		});
		idle(0);
		View menuText = activity.findViewById(android.R.id.text1);
		// Attaching puts the content inside the layer that slides, and that layer's parent must be
		// the menu itself.
		View above = (View) content.getParent();
		assertSame(menu, above.getParent());
		menu.toggle();
		// onOpen fires as toggle is called, before the slide has run.
		assertEquals("open ", calls.toString());
		idle(500);
		int offset = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		// The content moves by the menu width less the offset: a 320 px menu with a 48 px offset
		// leaves it at 272 px.
		assertEquals(menu.getWidth() - offset, above.getTranslationX(), 0);
		// Once open, the menu's own view is on screen.
		assertTrue(menuText.isShown());
		// A tap on the content left on screen closes the menu.
		touch(menu, MotionEvent.ACTION_DOWN, menu.getWidth() - 5);
		touch(menu, MotionEvent.ACTION_UP, menu.getWidth() - 5);
		idle(500);
		assertEquals("open closed", calls.toString());
		assertEquals(0, above.getTranslationX(), 0);
		// Once closed, the menu's view is hidden again.
		assertFalse(menuText.isShown());
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
