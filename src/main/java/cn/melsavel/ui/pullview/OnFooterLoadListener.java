/*
 * Callback for loading more items at the end of a list.
 */
package cn.melsavel.ui.pullview;

/**
 * 加载更多监听
 */
public interface OnFooterLoadListener {
	void onLoadMore();
}
