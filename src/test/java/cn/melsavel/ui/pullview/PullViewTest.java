package cn.melsavel.ui.pullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullViewTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private int calls;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 50);
		touch(v, MotionEvent.ACTION_UP, 50);
		idle();
	}

	private LoadMoreListView list(int rows) {
		LoadMoreListView list = new LoadMoreListView(activity);
		String[] items = new String[rows];
		for (int i = 0; i < rows; i++) items[i] = "row" + i;
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		return list;
	}

	@Test
	public void loadMoreListLoadsOncePerLoadAndTellsNoMore() {
		LoadMoreListView list = list(40);
		list.setOnLoadListener(new OnFooterLoadListener() {
			public void onLoadMore() {
				calls++;
			}
		});
		activity.setContentView(list);
		idle();
		assertEquals(0, calls);
		list.setSelection(39); // the last row
		idle();
		list.requestLayout();
		idle();
		assertEquals(1, calls); // a second layout at the bottom while loading loads nothing
		tap(list); // nor does a touch while loading, at the bottom or scrolled away and back
		list.setSelection(0);
		idle();
		tap(list);
		list.setSelection(39);
		idle();
		assertEquals(1, calls);
		list.finishLoading();
		list.requestLayout();
		idle();
		assertEquals(2, calls);
		list.setHasMoreData(false);
		list.requestLayout();
		idle();
		LoadMoreFooter footer = (LoadMoreFooter) list.getChildAt(list.getChildCount() - 1);
		assertEquals("没有更多了", ((TextView) footer.getChildAt(1)).getText().toString());
		footer.performClick();
		assertEquals(2, calls);
	}

	@Test
	public void footerTapBeforeALoadListenerIsSetLoadsNothing() {
		LoadMoreListView list = list(3);
		activity.setContentView(list);
		idle();
		LoadMoreFooter footer = (LoadMoreFooter) list.getChildAt(3);
		footer.performClick();
		assertEquals("点击加载更多", ((TextView) footer.getChildAt(1)).getText().toString());
	}

	@Test
	public void pullToRefreshRefreshesOnlyAfterAPullPastItsHeader() throws Exception {
		PullToRefreshLayout layout = new PullToRefreshLayout(activity);
		layout.addView(list(3));
		layout.setOnRefreshListener(new OnHeaderRefreshListener() {
			public void onRefresh() {
				calls++;
			}
		});
		layout.setHeaderProgressBarSize(30, 60);
		activity.setContentView(layout);
		idle();
		View bar = ((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertEquals("the spinner's width x height", "30x60", bar.getWidth() + "x" + bar.getHeight());
		float header = layout.refreshThreshold;
		// The finger's move counts half.
		touch(layout, MotionEvent.ACTION_DOWN, 10);
		touch(layout, MotionEvent.ACTION_MOVE, 10 + header);
		touch(layout, MotionEvent.ACTION_UP, 10 + header);
		assertEquals(0, calls);
		touch(layout, MotionEvent.ACTION_DOWN, 10);
		touch(layout, MotionEvent.ACTION_MOVE, 10 + 2 * header);
		touch(layout, MotionEvent.ACTION_UP, 10 + 2 * header);
		assertEquals(1, calls);
		assertEquals(PullToRefreshLayout.REFRESHING, layout.headerState);
		// While refreshing it eases back to show just the header.
		for (int i = 0; i < 300 && layout.pullDownY > header; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(layout.pullDownY <= header && layout.pullDownY > 0);
	}

	static class Content extends View implements Pullable {
		boolean atTop = true;

		Content(Context context) {
			super(context);
		}

		public boolean canPullDown() {
			return atTop;
		}

		public boolean canPullUp() {
			return !atTop;
		}
	}

	@Test
	public void overScrollViewSpringsBackAfterADragPastEitherEnd() throws Exception {
		OverScrollView view = new OverScrollView(activity);
		Content content = new Content(activity);
		view.addView(content);
		activity.setContentView(view);
		idle();
		touch(view, MotionEvent.ACTION_DOWN, 100);
		touch(view, MotionEvent.ACTION_MOVE, 300);
		idle();
		assertEquals(100, content.getTop());
		touch(view, MotionEvent.ACTION_UP, 300);
		settle(view);
		assertEquals(0, content.getTop());
		content.atTop = false;
		touch(view, MotionEvent.ACTION_DOWN, 300);
		touch(view, MotionEvent.ACTION_MOVE, 100);
		idle();
		assertEquals(-100, content.getTop());
		touch(view, MotionEvent.ACTION_UP, 100);
		settle(view);
		assertEquals(0, content.getTop());
	}

	private static void settle(OverScrollView view) throws InterruptedException {
		for (int i = 0; i < 300 && (view.pullDownY != 0 || view.pullUpY != 0); i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
	}
}
