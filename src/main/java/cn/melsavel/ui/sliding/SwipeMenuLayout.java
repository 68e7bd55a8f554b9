/*
 * One list row that lays its menu just past its right edge and reveals it by scrolling itself
 * left. SwipeMenuListView feeds it touch events through onSwipe; moves scroll directly, and
 * release settles open or closed with a 350 ms Scroller animation that computeScroll steps frame
 * by frame.
 */
package cn.melsavel.ui.sliding;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One row: the content view with its menu laid out right of it. Swiping scrolls the row left to
 * show the menu; on release it opens after a fling or past half the menu's width, else closes.
 */
public class SwipeMenuLayout extends FrameLayout {
	View contentView;
	SwipeMenuView menuView;
	boolean isFling;
	int minFlingDistance;
	/** Negative: a fling counts only when faster to the left than this. */
	int maxVelocityX;
	boolean open;
	private float downX;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		float density = getResources().getDisplayMetrics().density;
		// Density-scaled thresholds: at density 2 these are 30 and -1000.
		minFlingDistance = (int) (15 * density);
		maxVelocityX = (int) (-500 * density);
		gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
		scroller = new Scroller(getContext());
		addView(contentView);
		addView(menuView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row height comes from the content; the menu is then measured at any width it wants and
		// exactly that height.
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int height = contentView.getMeasuredHeight();
		setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		contentView.layout(0, 0, width, getMeasuredHeight());
		// Placed from width to width plus its own width, off screen until the row scrolls left.
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * SwipeMenuListView passes the DOWN of each touch on this row and the rest of a horizontal
	 * swipe.
	 */
	void onSwipe(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Scroll is measured from where the drag began: with a 200 px menu, an open row
			// dragged 50 px right gives 150 and a closed row dragged 80 px left gives 80, then the
			// value is clamped to 0..menu width.
			float distance = downX - event.getX() + (open ? menuView.getWidth() : 0);
			scrollTo((int) Math.max(0, Math.min(distance, menuView.getWidth())), 0);
			break;
		default:
			// Any other action lands here: a fling or more than half the menu shown opens it, so
			// with a 200 px menu 120 opens and 90 closes.
			if (isFling || getScrollX() > menuView.getWidth() / 2) {
				open = true;
				smoothScrollTo(menuView.getWidth());
			} else {
				smoothCloseMenu();
			}
		}
	}

	void smoothCloseMenu() {
		open = false;
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int x) {
		// Starts from the current scroll, so an interrupted animation carries on from where it
		// stopped.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 350);
		invalidate();
	}

	/** Closes at once, for a recycled row. */
	void closeMenu() {
		open = false;
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {
		// Keeps stepping the scroll each frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
