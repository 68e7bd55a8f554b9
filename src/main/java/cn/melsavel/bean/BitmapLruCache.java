/*
 * Keeps decoded bitmaps in an LRU cache whose capacity is counted in bytes, evicting the least
 * recently used entries once the total passes maxSize.
 */
package cn.melsavel.bean;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/* 按字节数计算大小的图片LRU缓存 */
class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Each entry weighs its pixel byte count, so a 100x100 ARGB_8888 bitmap counts 40000 toward
	 * maxSize.
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
