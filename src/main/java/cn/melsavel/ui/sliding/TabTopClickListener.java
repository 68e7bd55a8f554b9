/*
 * Turns a click on a TabItemView into a page change on the TabTopView's ViewPager, using the tab's
 * index as the page.
 */
package cn.melsavel.ui.sliding;

import android.view.View;

class TabTopClickListener implements View.OnClickListener {
	final TabTopView tabTopView;
	
	TabTopClickListener(TabTopView tabTopView) {
		this.tabTopView = tabTopView;
	}

	public void onClick(View v) {
		TabItemView view = (TabItemView) v;
		tabTopView.viewPager.setCurrentItem(view.getIndex());
	}
}
