/*
 * Sits between a CycleViewPager and its listener. The wrapped adapter has a copy page at each end:
 * index 0 stands for the page at last - 1, and index last stands for page 1. When scrolling stops
 * on either copy, the pager jumps without animation to the real page, then the state is forwarded.
 * The other two callbacks only forward.
 */
package cn.melsavel.ui.sliding;

import android.support.v4.view.ViewPager;

/**
 * Forwards the pager's callbacks to the wrapped listener (which may be null) and, once the pager
 * comes to rest on a copy page, jumps without animation to the real page it copies.
 */
class ViewPagerListenerWrapper implements ViewPager.OnPageChangeListener {
	final CycleViewPager pager;
	final ViewPager.OnPageChangeListener listener;

	ViewPagerListenerWrapper(CycleViewPager pager, ViewPager.OnPageChangeListener listener) {
		this.pager = pager;
		this.listener = listener;
	}

	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Example with a wrapped count of 5 (last = 4): resting on 0 jumps to 3, and resting
			// on 4 jumps to 1.
			int last = pager.wrapAdapter.getCount() - 1;
			int current = pager.getCurrentItem();
			if (current == 0) {
				pager.setCurrentItem(last - 1, false);
			} else if (current == last) {
				pager.setCurrentItem(1, false);
			}
		}
		// The listener receives IDLE after the jump has been requested.
		if (listener != null) listener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
	}

	public void onPageSelected(int position) {
		// Positions are passed on as the wrapped adapter's indexes, copy pages included.
		if (listener != null) listener.onPageSelected(position);
	}
}
