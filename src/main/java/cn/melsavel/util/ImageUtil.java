/*
 * Loads a network image into an ImageView through one lazily created ImageLoader backed by a
 * BitmapCache, showing HttpConfig's loading placeholder first. The ImageView's tag holds the last
 * requested url, and both callbacks check it, so a reused view ignores replies for older urls. A
 * successful result can be drawn round, greyed, or both. compressImageFromFile is separate: it
 * decodes a local file at a reduced sample size.
 */
package cn.melsavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.melsavel.App;
import cn.melsavel.bean.BitmapCache;
import cn.melsavel.bean.HttpConfig;
import cn.melsavel.net.Response;
import cn.melsavel.net.VolleyError;
import cn.melsavel.net.toolbox.ImageLoader;
import cn.melsavel.net.toolbox.RoundImageDrawable;

/* 网络图片显示，加载中和失败时显示HttpConfig中的占位图 */
public class ImageUtil {
	private static ImageLoader imageLoader;

	public static void loadImage(ImageView iv, String url) {
		load(iv, url, false, false);
	}

	/**
	 * Takes exactly the same path as loadImage.
	 */
	public static void displayImage(ImageView iv, String url) {
		load(iv, url, false, false);
	}

	/* 圆形头像 */
	public static void loadCircleImage(ImageView iv, String url) {
		load(iv, url, true, false);
	}

	/* 圆形头像，isOffline为true时画成灰色 */
	public static void loadCircleImage(ImageView iv, String url, boolean isOffline) {
		load(iv, url, true, isOffline);
	}

	private static void load(final ImageView iv, final String url, final boolean circle,
			final boolean grey) {
		// Made on the first call and reused by every call after that; App.getQueue must be ready
		// by then.
		if (imageLoader == null)
			imageLoader = new ImageLoader(App.getQueue(), new BitmapCache());
		// 列表中复用的ImageView只显示最后请求的图片
		iv.setTag(url);
		iv.setImageResource(HttpConfig.showImageOnLoading);
		imageLoader.get(url, new Response.Listener<Bitmap>() {
			public void onResponse(Bitmap bitmap) {
				// Example: a list row asks for url a, is reused and asks for url b. When a
				// arrives, the tag is b, so a is dropped.
				if (!url.equals(iv.getTag()))
					return;
				Drawable d = circle ? new RoundImageDrawable(bitmap, -1)
						: new BitmapDrawable(iv.getResources(), bitmap);
				if (grey) {
					ColorMatrix matrix = new ColorMatrix();
					// Saturation 0 removes colour but keeps brightness, which gives a grey image.
					matrix.setSaturation(0);
					d.setColorFilter(new ColorMatrixColorFilter(matrix));
				}
				iv.setImageDrawable(d);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (url.equals(iv.getTag()))
					iv.setImageResource(HttpConfig.showImageOnFail);
			}
		});
	}

	/** 按宽width、高height缩小读入图片文件 */
	public static Bitmap compressImageFromFile(String path, float width, float height,
			Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills in only outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: a 2000x1500 file with a 500x500 target gives max(4, 3) = 4 and decodes at
		// 500x375. The result is never below 1. An unreadable file reports a width of -1, so the
		// sample size falls to 1 and the second decode gets nothing.
		opts.inSampleSize = Math.max(1, (int) Math.max(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opts);
	}
}
