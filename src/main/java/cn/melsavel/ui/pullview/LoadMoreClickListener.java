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
		// A click does nothing while loadState is 2 or when no more data remains.
		if (listView.loadState == 2)
			return;
		if (listView.hasMoreData) {
			listView.loadMore();
		}
	}

}
