/*
 * Forwards a click on one pager image to the adapter's listener, passing that page's ADInfo, its
 * position and the clicked view.
 */
package cn.melsavel.ui.sliding;

import android.view.View;

/**
 * 图片点击事件
 */
class ImageItemClickListener implements View.OnClickListener {
    final ImagePagerAdapter adapter;
    final int position;

    ImageItemClickListener(ImagePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.listener.onImageClick(adapter.data.get(position), position, v);
    }
}
