/*
 * Routes a row swipe from the list's touch dispatch to the touched SwipeMenuLayout before the
 * ListView itself handles the event. ACTION_DOWN records the start point, finds the row under it
 * and closes a menu left open on a different row. The first MOVE past touchSlop decides between
 * swiping that row (mostly horizontal) and scrolling the list, and the choice holds until the next
 * DOWN. While a row swipes, MOVE and UP/CANCEL go to the row, and the list gets CANCEL instead.
 * setAdapter never installs the caller's adapter directly: it wraps it in a SwipeMenuListAdapter
 * that is given this list.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.melsavel.ui.sliding.listener.OnMenuItemClickListener;
import cn.melsavel.ui.sliding.listener.OnSwipeListener;

/**
 * ListView whose rows show a menu when swiped left. A touch on another row closes the open menu.
 */
public class SwipeMenuListView extends ListView {
	SwipeMenuCreator menuCreator;
	OnMenuItemClickListener onMenuItemClickListener;
	/** Row of the current or last touch. */
	SwipeMenuLayout touchView;
	private OnSwipeListener onSwipeListener;
	private float downX, downY;
	private int touchPosition;
	/** 0 undecided, 1 swiping a row, 2 scrolling the list. */
	private int touchState;
	private int touchSlop;

	public SwipeMenuListView(Context context) {
		super(context);
		// Minimum travel in pixels, scaled for screen density, before a move counts as a swipe or
		// a scroll.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new SwipeMenuListAdapter(this, getContext(), adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		onSwipeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchState = 0;
			// If no row is under the finger, pointToPosition gives -1 and getChildAt returns null,
			// so touchView becomes null and no swipe can start. Example: a touch on list row 7
			// while row 5 is first on screen reads child 2.
			touchPosition = pointToPosition((int) downX, (int) downY);
			View view = getChildAt(touchPosition - getFirstVisiblePosition());
			// Only an open menu on a different row is closed, so the row that is already open can
			// keep being swiped.
			if (touchView != null && touchView != view && touchView.open) touchView.smoothCloseMenu();
			touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
			if (touchView != null) touchView.onSwipe(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
			if (touchState == 0 && touchView != null) {
				// Example with touchSlop 16: dx 20, dy 5 starts a swipe; dx 10, dy 20 marks a
				// scroll; dx 10, dy 10 keeps waiting. Ties go to scrolling, because dx must be
				// strictly larger than dy.
				if (dx > touchSlop && dx > dy) {
					touchState = 1;
					if (onSwipeListener != null) onSwipeListener.onSwipeStart(touchPosition);
				} else if (dy > touchSlop) {
					touchState = 2;
				}
			}
			// While a row swipes, the list and its rows get CANCEL, so they neither scroll nor click.
			if (touchState == 1) {
				touchView.onSwipe(ev);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that became a swipe gets the final event passed to the row and the
			// end reported. The list is then cancelled, so the lift does not count as a row click.
			if (touchState == 1) {
				touchView.onSwipe(ev);
				if (onSwipeListener != null) onSwipeListener.onSwipeEnd(touchPosition);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
