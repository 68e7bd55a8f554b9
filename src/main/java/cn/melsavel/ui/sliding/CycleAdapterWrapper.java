/*
 * Pager adapter that adds a copy page at each end of a wrapped adapter and maps every wrapper
 * position back to a real one, so paging past either end still shows a neighbor page.
 */
package cn.melsavel.ui.sliding;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless wrapper: pages 1..n are the real pages, page 0 a copy of the last and page n + 1 a copy
 * of the first.
 */
class CycleAdapterWrapper extends PagerAdapter {
	final CycleViewPager pager;
	final PagerAdapter adapter;

	CycleAdapterWrapper(CycleViewPager pager, PagerAdapter adapter) {
		this.pager = pager;
		this.adapter = adapter;
	}

	/**
	 * With 3 real pages, position 0 maps to 2, 1 to 0 and 4 to 0. The wrapped adapter must not be
	 * empty, or the modulo divides by zero.
	 */
	int toRealPosition(int position) {
		int count = adapter.getCount();
		return (position - 1 + count) % count;
	}

	@Override
	public int getCount() {
		return adapter.getCount() + 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, toRealPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, toRealPosition(position), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}
}
