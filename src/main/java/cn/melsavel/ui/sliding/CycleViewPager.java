/*
 * A ViewPager that wraps everything it is given. setAdapter installs a CycleAdapterWrapper around
 * the adapter and moves to item 1. setOnPageChangeListener always installs a
 * ViewPagerListenerWrapper, even around null, and both constructors do this first so paging is
 * wrapped before any caller sets a listener.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context) {
		super(context);
		setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(null);
	}
	
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		wrapAdapter = new CycleAdapterWrapper(this, adapter);
		super.setAdapter(wrapAdapter);
		//定位到第一个,因为viewpager初始就是显示第一个,而position为0为复制的最后一个,这样滚到第一个,就不会再跳转一次
		setCurrentItem(1);
	}

	/**
	 * The most recent wrapper built by setAdapter, null until setAdapter runs. It is
	 * package-visible, so other classes in this package can reach it.
	 */
	CycleAdapterWrapper wrapAdapter;

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new ViewPagerListenerWrapper(this, listener));
	}
	

}
