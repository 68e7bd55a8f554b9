/*
 * Plain holder for one menu button's look; fields stay null or 0 until their setter runs and are
 * read by classes in this package.
 */
package cn.melsavel.ui.sliding;

import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title and/or an icon over a background, width in pixels.
 */
public class SwipeMenuItem {
	String title;
	Drawable icon;
	Drawable background;
	int width;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
