/*
 * Switches a TabBottomView to the index of the clicked tab. Every view it listens to must be a
 * TabItemView, or the cast fails.
 */
package cn.melsavel.ui.sliding;

import android.view.View;

class TabBottomClickListener implements View.OnClickListener {
	final TabBottomView tabBottomView;
	
	TabBottomClickListener(TabBottomView tabBottomView) {
		this.tabBottomView = tabBottomView;
	}

	public void onClick(View v) {
		TabItemView view = (TabItemView) v;
		tabBottomView.setCurrentItem(view.getIndex());
	}
}
