/*
 * Loads bitmaps by URL: a cache hit is handed over at once, otherwise a GET request downloads and
 * decodes the image on a worker thread, and the result is cached and delivered on the main thread.
 */
package cn.melsavel.net.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.melsavel.net.NetworkResponse;
import cn.melsavel.net.ParseError;
import cn.melsavel.net.Request;
import cn.melsavel.net.RequestQueue;
import cn.melsavel.net.Response;

/* 网络图片加载，内存缓存里有的图片直接交付 */
public class ImageLoader {
	/** 图片的内存缓存 */
	public interface ImageCache {
		Bitmap getBitmap(String url);

		void putBitmap(String url, Bitmap bitmap);
	}

	private final RequestQueue queue;
	private final ImageCache cache;

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		this.queue = queue;
		this.cache = cache;
	}

	public void get(final String url, final Response.Listener<Bitmap> listener,
			Response.ErrorListener errorListener) {
		Bitmap cached = cache.getBitmap(url);
		// A hit calls listener synchronously on the caller's thread, before get returns.
		if (cached != null) {
			listener.onResponse(cached);
			return;
		}
		// Two misses for the same URL each start their own download.
		queue.add(new Request<Bitmap>(0, url, errorListener) {
			@Override
			protected Bitmap parseNetworkResponse(NetworkResponse response) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
				// Undecodable or empty data becomes a ParseError instead of a null result.
				if (bitmap == null)
					throw new ParseError(response);
				return bitmap;
			}

			@Override
			protected void deliverResponse(Bitmap bitmap) {
				// Cached on the main thread just before the listener sees it.
				cache.putBitmap(url, bitmap);
				listener.onResponse(bitmap);
			}
		});
	}
}
