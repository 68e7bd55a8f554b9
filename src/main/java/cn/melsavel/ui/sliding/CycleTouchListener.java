/*
 * Touch listener on the banner that stops ImageCycleView's auto cycling on every touch action and
 * restarts it on UP or CANCEL.
 */
package cn.melsavel.ui.sliding;

import android.view.MotionEvent;
import android.view.View;

/**
 * Auto-cycling pauses while the banner is touched and restarts on release.
 */
class CycleTouchListener implements View.OnTouchListener {
	final ImageCycleView cycleView;

	CycleTouchListener(ImageCycleView view) {
		cycleView = view;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		// DOWN and each MOVE stop the cycle again, so it stays paused for the whole gesture.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			cycleView.startAutoCycle();
		} else {
			cycleView.stopAutoCycle();
		}
		// Not consumed, so the pager still pages.
		return false;
	}
}
