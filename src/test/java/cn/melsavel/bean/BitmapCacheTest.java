package cn.melsavel.bean;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapCacheTest {
	@Test
	public void returnsWhatItStored() {
		BitmapCache cache = new BitmapCache();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cache.putBitmap("http://img/a.png", bitmap);
		assertSame(bitmap, cache.getBitmap("http://img/a.png"));
		assertNull(cache.getBitmap("http://img/b.png"));
	}
}
