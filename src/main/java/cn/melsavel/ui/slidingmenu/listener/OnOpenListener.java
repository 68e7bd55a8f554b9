/*
 * Takes no arguments; SlidingMenu calls it from toggle as opening starts.
 */
package cn.melsavel.ui.slidingmenu.listener;

/**
 * Called when the menu starts to open.
 */
public interface OnOpenListener {
	void onOpen();
}
