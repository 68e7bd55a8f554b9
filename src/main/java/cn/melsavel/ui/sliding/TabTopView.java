/*
 * Builds equal-width, text-only tabs and sends clicks to TabTopClickListener, which receives this
 * view. It also registers a page-change listener on the pager, so the highlighted tab follows
 * every page change, including swipes. viewPager is package-visible.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Top tab strip of a ViewPager: a click on a tab scrolls to its page, and the selected tab follows
 * the pager.
 */
public class TabTopView extends LinearLayout {
	ViewPager viewPager;

	public TabTopView(Context context) {
		super(context);
	}

	public TabTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager, String[] titles) {
		viewPager = pager;
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TabItemView item = new TabItemView(getContext(), i, titles[i], 0);
			item.setOnClickListener(new TabTopClickListener(this));
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// onPageSelected fires for any change of page, whatever its source, so the highlight stays
		// in step.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Marks the pager's current page right away, because onPageSelected fires only on later
		// changes.
		select(pager.getCurrentItem());
	}

	/**
	 * An index outside the tab range leaves every tab unselected.
	 */
	private void select(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}
}
