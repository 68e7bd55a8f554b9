/*
 * Callbacks supplied by the caller: onImageClick for a tapped slide, and displayImage to put a
 * URL's image into an ImageView.
 */
package cn.melsavel.ui.sliding;

import android.view.View;
import android.widget.ImageView;

public interface ImageCycleViewListener {
	/**
	 * 单击图片事件
	 */
	public void onImageClick(ADInfo info, int postion, View imageView);

	
	public void displayImage(String imageURL, ImageView imageView);
}
