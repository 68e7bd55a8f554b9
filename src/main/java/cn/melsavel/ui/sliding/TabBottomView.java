/*
 * Builds one equal-width TabItemView for each title, each with its icon, and hands clicks to
 * TabBottomClickListener, which receives this view. No page-change listener is added to the pager,
 * so the highlight changes only through setCurrentItem. setViewPager must run before
 * setCurrentItem, because setCurrentItem moves viewPager.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom tab bar of a ViewPager (e.g. a MyViewPager with sliding off): a click on a tab selects it
 * and shows its page at once.
 */
public class TabBottomView extends LinearLayout {
	private ViewPager viewPager;

	public TabBottomView(Context context) {
		super(context);
	}

	public TabBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** icons: one drawable id a tab, drawn above its title. */
	public void setViewPager(ViewPager pager, String[] titles, int[] icons) {
		viewPager = pager;
		// Clearing the old tabs first lets setViewPager be called again without duplicating them.
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			// titles and icons are read at the same index, so icons needs at least as many entries
			// as titles.
			TabItemView item = new TabItemView(getContext(), i, titles[i], icons[i]);
			item.setOnClickListener(new TabBottomClickListener(this));
			// Width 0 with weight 1 splits the bar evenly; for example, 4 tabs on a 1080px bar get
			// 270px each.
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(pager.getCurrentItem());
	}

	public void setCurrentItem(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		// false switches to the page without the scroll animation.
		viewPager.setCurrentItem(index, false);
	}
}
