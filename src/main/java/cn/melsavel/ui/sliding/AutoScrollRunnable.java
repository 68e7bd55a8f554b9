/*
 * Advances an ImageCycleView by one page per run, and does nothing while dotImages is still null.
 */
package cn.melsavel.ui.sliding;

class AutoScrollRunnable implements Runnable {
	final ImageCycleView cycleView;
	
	AutoScrollRunnable(ImageCycleView view) {
		cycleView = view;
	}

	public void run() {
		if (cycleView.dotImages != null) {
			cycleView.currentPosition ++;
			// With 3 dots, position 4 wraps back to 1, so pages cycle 1, 2, 3.
			if (cycleView.currentPosition == cycleView.dotImages.length + 1) {
				cycleView.currentPosition = 1;
			}
			cycleView.cycleViewPager.setCurrentItem(cycleView.currentPosition);
		}
	}
}
