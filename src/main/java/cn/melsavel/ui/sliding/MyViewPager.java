/*
 * A ViewPager whose swiping can be turned off. When slidingEnabled is false, intercept and touch
 * handling both return false, so touches go to children or parents, while setCurrentItem still
 * changes pages.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private boolean slidingEnabled = true;
	
	public MyViewPager(Context context) {
		super(context);
	}
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override  
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return slidingEnabled ? super.onInterceptTouchEvent(event) : false;  
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return slidingEnabled ? super.onTouchEvent(event) : false; 
	}
	
	/**
	 * Takes effect from the next touch event. Nothing is reset.
	 */
	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}
	
}
