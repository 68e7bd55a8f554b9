package com.raltelio.dingdinglawyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the end.
 */
public class ScrollBottomScrollView extends ScrollView {
	private ScrollBottomListener scrollBottomListener;

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollBottomListener != null && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}

	public interface ScrollBottomListener {
		void scrollBottom();
	}
}
