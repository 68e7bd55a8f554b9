/*
 * Memory cache for Volley's image loader that maps a URL to its Bitmap through an LRU cache.
 */
package cn.melsavel.bean;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.melsavel.net.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// 10 * 1024 * 1024 = 10485760, the limit given to BitmapLruCache.
		int maxSize = 10 * 1024 * 1024;
		cache = new BitmapLruCache(maxSize);
	}

	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
