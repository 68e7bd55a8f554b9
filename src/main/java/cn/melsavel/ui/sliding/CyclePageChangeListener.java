/*
 * Keeps an ImageCycleView's currentPosition and dot indicators in step with its ViewPager, and
 * restarts auto cycling each time scrolling settles to idle.
 */
package cn.melsavel.ui.sliding;

import android.support.v4.view.ViewPager;

// 监听器
final class CyclePageChangeListener implements ViewPager.OnPageChangeListener {
	final ImageCycleView cycleView; // 广播轮播图组件
	
	CyclePageChangeListener(ImageCycleView view) {
		cycleView = view;
	}
	
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			cycleView.startAutoCycle();
		}
	}
	
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}
	
	public void onPageSelected(int position) {
		if (cycleView.dotImages != null) {
			// Pages 0 and length + 1 are ignored. Page p lights dot p - 1: with 3 dots, page 1
			// gives dot 0 dotResources[0] and dots 1 and 2 dotResources[1].
			if (position != 0 && position != cycleView.dotImages.length + 1) {
				cycleView.currentPosition = position;
				position --;
				cycleView.dotImages[position].setBackgroundResource(cycleView.dotResources[0]);
				for (int i=0; i<cycleView.dotImages.length; i++) {
					if (position != i) {
						cycleView.dotImages[i].setBackgroundResource(cycleView.dotResources[1]);
					}
				}
			}
		}
	}
}
