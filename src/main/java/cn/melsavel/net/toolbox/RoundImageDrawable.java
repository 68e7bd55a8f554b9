/*
 * Draws a bitmap center-cropped into its bounds with rounded corners, or as a centered circle when
 * radius is negative. The crop is worked out once per bounds change as a shader matrix, so draw
 * only fills the stored rectangle.
 */
package cn.melsavel.net.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/* 圆角图片，radius为-1时画成圆形（居中裁剪） */
public class RoundImageDrawable extends Drawable {
	private final Bitmap bitmap;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BitmapShader shader;
	private final RectF rect = new RectF();

	public RoundImageDrawable(Bitmap bitmap, float radius) {
		this.bitmap = bitmap;
		this.radius = radius;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		rect.set(bounds);
		// Circle mode shrinks to a centered square: bounds 200x100 give side 100 and a rect
		// spanning 50..150 by 0..100.
		if (radius < 0) {
			float side = Math.min(rect.width(), rect.height());
			rect.inset((rect.width() - side) / 2, (rect.height() - side) / 2);
		}
		// The larger ratio makes the image cover the rect: a 400x200 bitmap in a 100x100 rect gets
		// scale 0.5, becomes 200x100 and is shifted left 50 to center it.
		float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2,
				rect.centerY() - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// Until bounds are set the rect is empty, so nothing is drawn.
		float r = radius < 0 ? rect.width() / 2 : radius;
		canvas.drawRoundRect(rect, r, r, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the cut corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
