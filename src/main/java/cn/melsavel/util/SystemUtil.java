/*
 * Static helpers that hide the soft keyboard for a view's window, find the app's own storage
 * directory, and test whether a touch falls outside an EditText.
 */
package cn.melsavel.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class SystemUtil {
	/* 收起软键盘 */
	public static void hideSoftInput(Context context, View v) {
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 应用的外部存储目录，没有外部存储时用内部目录；结尾不带/ */
	public static String getSDPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}

	/** 焦点在输入框上且点击在输入框以外时返回true */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// The bounds are in window coordinates, so event must carry window-relative x and y
			// for the comparison to hold.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			// Example: with left 100 and width 200, x 150 is inside, while x 100 and x 300 are
			// outside.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		// Null views and views that are not an EditText never ask for the keyboard to be hidden.
		return false;
	}
}
