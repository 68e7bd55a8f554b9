/*
 * When a message arrives, sets the layout to DONE and then, unless a refresh is still pending,
 * starts the automatic scroll.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新
 */
class RefreshStartHandler extends Handler {
	final PullToRefreshLayout layout;

	RefreshStartHandler(PullToRefreshLayout pullToRefreshLayout) {
		layout = pullToRefreshLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		layout.setState(PullToRefreshLayout.DONE);
		if (!layout.refreshPending) {
			layout.startAutoScroll();
		}

	}
}
