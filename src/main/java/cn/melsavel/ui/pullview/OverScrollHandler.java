/*
 * Runs one step of the over-scroll spring-back each time its timer posts a message. It derives a
 * step size from the total pull, moves whichever offset is non-zero toward zero, clamps it at zero
 * and stops the timer, then requests a new layout.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;
import android.os.Message;

/**
 * 阻尼动画处理类
 */
class OverScrollHandler extends Handler {
	final OverScrollView overScrollView;

	OverScrollHandler(OverScrollView overView) {
		overScrollView = overView;
	}

	@Override
	public void handleMessage(Message msg) {
		// The step grows with the pull. With no pull, tan(0) = 0 gives 5 px. A pull of half the
		// measured height gives tan(π/4) = 1, so 20 px.
		overScrollView.MOVE_SPEED = (float) (5 + 15 * Math.tan(Math.PI / 2
				/ overScrollView.getMeasuredHeight()
				* (overScrollView.pullDownY + Math
						.abs(overScrollView.pullUpY))));
		if (overScrollView.pullDownY > 0) {
			overScrollView.pullDownY -= overScrollView.MOVE_SPEED;
		} else if (overScrollView.pullUpY < 0) {
			overScrollView.pullUpY += overScrollView.MOVE_SPEED;
		}
		// An overshoot past zero is clamped, and the animation ends there.
		if (overScrollView.pullDownY < 0) {
			overScrollView.pullDownY = 0;
			overScrollView.overScrollTimer.cancelTask();
		}
		if (overScrollView.pullUpY > 0) {
			overScrollView.pullUpY = 0;
			overScrollView.overScrollTimer.cancelTask();
		}
		// 刷新布局
		overScrollView.requestLayout();
	}

}
