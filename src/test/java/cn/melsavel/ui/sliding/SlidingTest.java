/*
 * Exercises the sliding widgets on a started Robolectric Activity: SlidingButton toggling by tap
 * and by drag, ImageCycleView turning pages by itself and wrapping through copies at both ends,
 * SwipeMenuListView opening a row's menu, and the top and bottom tab bars selecting ViewPager
 * pages. Views are built in code and driven with synthetic MotionEvents. Time moves forward
 * through idle, which advances the main looper's clock, and through frames, which also draws so
 * that scroller animations step. Listener callbacks land in got in call order and are compared as
 * a whole.
 */
package cn.melsavel.ui.sliding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.melsavel.adapter.CommonViewPagerAdapter;
import cn.melsavel.ui.sliding.listener.OnMenuItemClickListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own started Activity
	 * and an empty got.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final ArrayList<Object> got = new ArrayList<Object>();

	/**
	 * Runs every main-looper task that falls due within ms of clock time; idle(0) runs only what
	 * is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The frames a device would draw: a parent's draw runs its children's computeScroll. */
	private static void frames(View v, int ms) {
		// One pass per 16 ms frame, so frames(v, 500) gives 32 draws over 512 ms of clock.
		for (int t = 0; t < ms; t += 16) {
			idle(16);
			v.draw(new Canvas());
		}
	}

	/**
	 * The down time is 0 and there is no meta state; coordinates are in v's own space because the
	 * event goes straight to v.
	 */
	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void slidingButtonTogglesByTapAndDrag() {
		SlidingButton button = new SlidingButton(activity);
		button.setImageResource(android.R.drawable.star_big_on, android.R.drawable.star_big_on,
				android.R.drawable.ic_menu_gallery, android.R.drawable.star_on, android.R.drawable.star_on);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				got.add(checked);
			}
		});
		assertEquals(0, button.thumbX, 0); // off: the thumb at the left end
		// A tap at x 5 turns the button on and moves the thumb away from the left end.
		tap(button);
		float on = button.thumbX;
		assertTrue(button.isChecked() && on > 0);
		tap(button);
		assertFalse(button.isChecked());
		assertEquals(0, button.thumbX, 0);
		// A drag from x 0 to x 30 must end checked, with the thumb where a tap puts it.
		touch(button, MotionEvent.ACTION_DOWN, 0, 5);
		touch(button, MotionEvent.ACTION_MOVE, 30, 5);
		touch(button, MotionEvent.ACTION_UP, 30, 5);
		idle(0);
		assertEquals(on, button.thumbX, 0);
		// One callback per change, in order: tap on, tap off, drag on.
		assertEquals("[true, false, true]", got.toString());
	}

	/**
	 * Down and up fall at one point with no move, so the button sees a tap and not a drag.
	 */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
		idle(0);
	}

	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();

	private ImageCycleView cycleView() {
		ImageCycleView cycle = new ImageCycleView(activity); // made in code
		cycle.setDotsResource(new int[] { android.R.drawable.star_on, android.R.drawable.star_off });
		for (int i = 0; i < 3; i++) {
			ADInfo info = new ADInfo();
			// The url is what the click test later finds a page by, as its tag.
			info.setUrl("u" + i);
			infos.add(info);
		}
		cycle.setImageResources(infos, new ImageCycleViewListener() {
			public void onImageClick(ADInfo info, int position, View imageView) {
				got.add(info);
				got.add(position);
			}

			public void displayImage(String imageURL, ImageView imageView) {
			}
		});
		// Attaching the cycle lets it be measured and laid out; idle(0) runs the work posted
		// meanwhile.
		activity.setContentView(cycle);
		idle(0);
		return cycle;
	}

	@Test
	public void imageCycleViewCyclesEndlesslyAndReportsAClick() {
		ImageCycleView cycle = cycleView();
		CycleViewPager pager = cycle.cycleViewPager;
		// The pager starts on item 1, the first real page, because item 0 holds a copy of the
		// last.
		StringBuilder pages = new StringBuilder().append(pager.getCurrentItem());
		for (int i = 0; i < 4; i++) {
			// Each round waits 3000 ms for an automatic turn, then draws 500 ms of frames so the
			// scroll completes; after item 3 the turn goes to the copy at 4 and lands back on 1,
			// giving 1 2 3 1 2.
			idle(3000);
			frames(cycle, 500);
			pages.append(pager.getCurrentItem());
		}
		assertEquals("12312", pages.toString());
		// The click reports the real index 1 for u1, although the pager shows that page at item 2.
		pager.findViewWithTag("u1").performClick();
		assertSame(infos.get(1), got.get(0));
		assertEquals(1, got.get(1));
	}

	@Test
	public void theCopiesAtTheEndsShowAndLeadToTheOtherEnd() {
		CycleViewPager pager = cycleView().cycleViewPager;
		FrameLayout container = new FrameLayout(activity);
		// Three real pages, plus one copy at each end.
		assertEquals(5, pager.wrapAdapter.getCount());
		assertEquals("u2", ((View) pager.wrapAdapter.instantiateItem(container, 0)).getTag());
		assertEquals("u0", ((View) pager.wrapAdapter.instantiateItem(container, 4)).getTag());
		pager.setCurrentItem(0); // swiped past the first page
		// Drawing the root reaches the pager inside the cycle, so its scroll settles and the jump
		// to the real page runs.
		frames(pager.getRootView(), 500);
		// Item 0, the copy of u2, leads to item 3, the real u2.
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4); // past the last
		frames(pager.getRootView(), 500);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void swipedRowShowsItsMenuAndAMenuClickReportsRowAndIndex() {
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				for (String title : new String[] { "置顶", "删除" }) {
					SwipeMenuItem item = new SwipeMenuItem();
					item.setTitle(title);
					// Two items of 60 px each, so a fully open menu scrolls the row 120 px.
					item.setWidth(60);
					menu.addMenuItem(item);
				}
			}
		});
		list.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				got.add(position);
				got.add(index);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		idle(0);
		// Child 1 is row b, wrapped by the list in a SwipeMenuLayout.
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2;
		// A leftward drag of 100 px in two steps, then release, all in list coordinates.
		touch(list, MotionEvent.ACTION_DOWN, 200, y);
		touch(list, MotionEvent.ACTION_MOVE, 150, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		frames(list, 500);
		assertTrue(row.open);
		assertEquals(120, row.getScrollX());
		row.menuView.getChildAt(1).performClick();
		// Row position 1 and menu index 1, the second item.
		assertEquals("[1, 1]", got.toString());
		frames(list, 500);
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void tabClickSelectsItsPage() {
		ViewPager pager = new ViewPager(activity);
		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) pages.add(new View(activity));
		pager.setAdapter(new CommonViewPagerAdapter(activity, pages));
		String[] titles = { "a", "b", "c" };
		TabTopView top = new TabTopView(activity);
		top.setViewPager(pager, titles);
		TabBottomView bottom = new TabBottomView(activity);
		// Three zero icon ids, one per title.
		bottom.setViewPager(pager, titles, new int[3]);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(top, -1, 50);
		root.addView(pager, -1, 300);
		root.addView(bottom, -1, 50);
		activity.setContentView(root);
		idle(0);
		top.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(top.getChildAt(2).isSelected() && !top.getChildAt(0).isSelected());
		bottom.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(bottom.getChildAt(1).isSelected() && !bottom.getChildAt(0).isSelected());
		// The top bar follows a page picked from the bottom bar, so both track the pager.
		assertTrue(top.getChildAt(1).isSelected());
	}
}
