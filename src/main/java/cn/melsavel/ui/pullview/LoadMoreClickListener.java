package cn.melsavel.ui.pullview;

import android.view.View;

/**
 * 加载更多点击监听
 */
class LoadMoreClickListener implements View.OnClickListener {
	final LoadMoreListView listView;

	LoadMoreClickListener(LoadMoreListView loadMoreListView) {
		listView = loadMoreListView;
	}

	@Override
	public void onClick(View view) {
		// A click does nothing while loadState is 2, when no more data remains or before a load
		// listener is set.
		if (listView.loadState == 2)
			return;
		if (listView.hasMoreData && listView.loadListener != null) {
			listView.loadMore();
		}
	}

}
