/*
 * Takes no arguments; SlidingMenu calls it when its close animation ends.
 */
package cn.melsavel.ui.slidingmenu.listener;

/**
 * Called after the menu has closed.
 */
public interface OnClosedListener {
	void onClosed();
}
