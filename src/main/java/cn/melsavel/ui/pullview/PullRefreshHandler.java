/*
 * Runs one tick of the refresh header's return animation. It takes a damped step from the pull
 * distance, holds the header at the refresh threshold while refreshing, or else pulls it upward.
 * Once the header is fully closed it stops the timer.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;
import android.os.Message;

/**
 * Timer回调Handler
 */
class PullRefreshHandler extends Handler {
	final PullToRefreshLayout layout;

	PullRefreshHandler(PullToRefreshLayout pullToRefreshLayout) {
		layout = pullToRefreshLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no pull the step is 8 px. At half the measured height, tan(π/4) = 1 gives 28 px.
		layout.MOVE_SPEED = (float) (8 + 20 * Math.tan(Math.PI / 2
				/ layout.getMeasuredHeight() * layout.pullDownY)); // 运用正切函数产生阻尼
		if (!layout.refreshPending && layout.headerState == PullToRefreshLayout.REFRESHING
				&& layout.pullDownY <= layout.refreshThreshold) {
			layout.pullDownY = layout.refreshThreshold;// 限制下拉距离
			layout.scroller.cancelTask();
		} else if (layout.pullDownY > 0)
			layout.pullDownY -= layout.MOVE_SPEED;

		// INIT is set only when not refreshing, so a running refresh keeps its state after the
		// header closes.
		if (layout.pullDownY <= 0) {
			// 已完成回弹
			layout.pullDownY = 0;
			if (layout.headerState != PullToRefreshLayout.REFRESHING) {
				layout.setState(PullToRefreshLayout.INIT);
			}
			layout.scroller.cancelTask();
		}
		// 刷新布局,会自动调用onLayout
		layout.requestLayout();
	}

}
