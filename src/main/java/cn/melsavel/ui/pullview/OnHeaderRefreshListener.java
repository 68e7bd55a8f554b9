/*
 * Callback for a pull-to-refresh at the top of a list.
 */
package cn.melsavel.ui.pullview;

/**
 * 下拉刷新监听
 */
public interface OnHeaderRefreshListener {
	void onRefresh();
}
