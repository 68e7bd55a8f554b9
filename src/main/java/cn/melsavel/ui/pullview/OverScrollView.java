/*
 * Container that lets its single child be dragged past either end with half the finger's travel,
 * moving the child by laying it out at an offset. It claims every gesture in dispatchTouchEvent
 * and forwards events to the child after possibly turning them into CANCEL.
 */
package cn.melsavel.ui.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 阻尼回弹容器. Its one child must implement Pullable. A drag past the child's top sets pullDownY
 * > 0, past its bottom pullUpY < 0; on release OverScrollHandler eases both back to 0.
 */
public class OverScrollView extends RelativeLayout {
	float MOVE_SPEED = 5;
	float pullDownY = 0;
	float pullUpY = 0;
	OverScrollTimer overScrollTimer = new OverScrollTimer(new OverScrollHandler(this));
	private float lastY;

	public OverScrollView(Context context) {
		super(context);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		// The move logic never lets both offsets be nonzero, so the sum is whichever pull is
		// active.
		int top = (int) (pullDownY + pullUpY);
		content.layout(0, top, content.getMeasuredWidth(), top + content.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running spring-back, so the drag continues from the current
			// offset.
			lastY = e.getY();
			overScrollTimer.cancelTask();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's move, at most the view's height.
			float dy = (e.getY() - lastY) / 2;
			lastY = e.getY();
			Pullable content = (Pullable) getChildAt(0);
			// A pull already under way keeps its direction: dragging back only shrinks it to 0,
			// after which the next move may start the other pull. Example: moving 40 px down at
			// the top grows pullDownY by 20.
			if (pullDownY > 0 || pullUpY == 0 && dy > 0 && content.canPullDown()) {
				pullDownY = Math.min(getMeasuredHeight(), Math.max(0, pullDownY + dy));
			} else if (pullUpY < 0 || dy < 0 && content.canPullUp()) {
				pullUpY = Math.max(-getMeasuredHeight(), Math.min(0, pullUpY + dy));
			}
			requestLayout();
			// While stretched, the child gets CANCEL instead, so it neither scrolls nor clicks.
			if (pullDownY > 0 || pullUpY < 0) e.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel hands the return to 0 over to overScrollTimer.
			overScrollTimer.scheduleTask(5);
			break;
		}
		// Runs after the action may have been swapped for CANCEL, so the child sees the changed
		// event.
		super.dispatchTouchEvent(e);
		// Always true, so this view keeps the whole gesture.
		return true;
	}
}
