/*
 * Stacks three children in a FrameLayout: behind holds the inflated menu, shadow is a gradient
 * strip kept just left of above, and above holds the views taken from the activity. toggle flips
 * open and animates above's translationX between 0 and behind's width. On each frame it also moves
 * the shadow and fades behind. Every touch passes through a GestureDetector that toggles on
 * horizontal flings. While the menu is open, touches on the content left on screen are
 * intercepted, and lifting the finger there closes the menu. setMenu, attachToActivity and a
 * layout pass must come before toggle, so behind has a width.
 */
package cn.melsavel.ui.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.melsavel.ui.slidingmenu.listener.OnClosedListener;
import cn.melsavel.ui.slidingmenu.listener.OnOpenListener;

/**
 * Left side drawer. attachToActivity moves the activity's views into the layer above the menu;
 * opening slides that layer right until behindOffset of it is left on screen, with a shadow at its
 * left edge. While open, a tap on that layer closes the menu.
 */
public class SlidingMenu extends FrameLayout {
	private FrameLayout behind;
	private View shadow;
	private FrameLayout above;
	private int touchMode;
	private int shadowWidth;
	private float fadeDegree;
	private boolean open;
	private GestureDetector gestureDetector;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		// behind starts INVISIBLE, so the closed menu is neither drawn nor sent touches under the
		// content.
		behind.setVisibility(INVISIBLE);
		shadow = new View(context);
		shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0, 0x40000000 }));
		above = new FrameLayout(context);
		// The order of addView sets the drawing order: behind at the bottom, then the shadow, then
		// above on top.
		addView(behind);
		// The shadow is 0 wide until setShadowWidthRes gives it a width.
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The test velocityX > 0 != open picks the fling that moves toward the other
				// state. Example: a right fling while closed gives true != false and opens the
				// menu; a left fling while open closes it. Mostly vertical flings, and all flings
				// in mode 2, are ignored. Returning false leaves the events to the views below.
				if (touchMode != 2 && Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 0 != open) {
					toggle();
				}
				return false;
			}
		});
	}

	/** 2: the content takes no swipe; 0 or 1: a horizontal fling on it opens or closes the menu. */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		shadow.getLayoutParams().width = shadowWidth;
		// Keeps the shadow's right edge against above's left edge, wherever above currently sits.
		shadow.setTranslationX(above.getTranslationX() - shadowWidth);
		requestLayout();
	}

	/** Width of the content left on screen while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the menu is faded when closed (0..1); it shows in full when open. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** slideStyle 1: the content view slides; 0: the whole window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle 1 moves only the setContentView content; any other value moves everything in
		// the window's decor view.
		ViewGroup parent = (ViewGroup) (slideStyle == 1 ? activity.findViewById(android.R.id.content)
				: activity.getWindow().getDecorView());
		// Always takes index 0, because each removal shifts the rest down. A view must leave its
		// parent before addView, or addView throws.
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		// The menu then fills the emptied parent and holds the old views inside above.
		parent.addView(this);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind);
	}

	public void toggle() {
		open = !open;
		// behind becomes visible in both directions, so it also shows during the closing
		// animation. Only the end of a close hides it again.
		behind.setVisibility(VISIBLE);
		// onOpen fires as the opening starts, while onClosed waits for the end of the close
		// animation.
		if (open && openListener != null) openListener.onOpen();
		// behind.getWidth() is 0 before the first layout, so a toggle that early moves nothing.
		above.animate().translationX(open ? behind.getWidth() : 0).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float x = above.getTranslationX();
						shadow.setTranslationX(x - shadowWidth);
						// Example with fadeDegree 0.4 and behind 600px wide: alpha is 0.6 at x 0,
						// 0.8 at x 300 and 1 at x 600.
						behind.setAlpha(1 - fadeDegree * (1 - x / behind.getWidth()));
					}
				}).withEndAction(new Runnable() {
					public void run() {
						// open is read when the animation ends, so only a finished close hides the
						// menu and notifies.
						if (!open) {
							behind.setVisibility(INVISIBLE);
							if (closedListener != null) closedListener.onClosed();
						}
					}
				});
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do, so flings work even over views
		// that consume touches.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While open, touches at or right of above's left edge are taken from the children.
		// Touches on the menu itself are not intercepted.
		return open && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true while open keeps the gesture here until the UP, which closes the menu.
		// Because toggle has already cleared open, that last event returns false.
		if (open && ev.getActionMasked() == MotionEvent.ACTION_UP) toggle();
		return open;
	}
}
