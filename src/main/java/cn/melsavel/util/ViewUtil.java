/*
 * Scales a layout drawn for App.UI_WIDTH x App.UI_HEIGHT to the device size held in MyDevice,
 * using one uniform factor. scaleContentView walks the view tree depth-first and scales, in place,
 * every fixed width and height, every margin, every padding and every text size.
 * setListViewHeightBasedOnChildren is separate: it sums the row heights to give a ListView a fixed
 * height.
 */
package cn.melsavel.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;

/* 按UI标尺（App.UI_WIDTH x App.UI_HEIGHT）与设备尺寸之比缩放界面 */
public class ViewUtil {

	/** 设备与UI标尺之比，取宽高中较小的，保证整体放得下 */
	private static float scale() {
		// Example: a 720x1280 design on a 1080x1800 screen gives min(1.5, 1.40625) = 1.40625, so
		// the height sets the scale.
		return Math.min((float) MyDevice.sWidth / App.UI_WIDTH, (float) MyDevice.sHeight / App.UI_HEIGHT);
	}

	/** 把UI标尺上的像素值换算成设备像素 */
	public static int scaleValue(float value) {
		return Math.round(value * scale());
	}

	/** 缩放view树中所有固定的宽高、外边距、内边距和文字大小 */
	public static void scaleContentView(ViewGroup root) {
		scaleView(root);
	}

	private static void scaleView(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			// Only positive sizes scale; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay as they
			// are.
			if (lp.width > 0)
				lp.width = scaleValue(lp.width);
			if (lp.height > 0)
				lp.height = scaleValue(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
				mp.setMargins(scaleValue(mp.leftMargin), scaleValue(mp.topMargin),
						scaleValue(mp.rightMargin), scaleValue(mp.bottomMargin));
			}
			// Setting the params back makes the view lay out again with the new values.
			v.setLayoutParams(lp);
		}
		// Padding always scales, even for a view with no layout params.
		v.setPadding(scaleValue(v.getPaddingLeft()), scaleValue(v.getPaddingTop()),
				scaleValue(v.getPaddingRight()), scaleValue(v.getPaddingBottom()));
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// getTextSize returns pixels, so the new size is set in pixels to avoid a second unit
			// conversion.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale());
		}
		// Every call scales the whole tree again, so running it twice on the same views scales
		// them twice.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				scaleView(group.getChildAt(i));
		}
	}

	/** 按所有行的高度设置ListView的高度，使它能放在ScrollView中 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows; for example, 3 rows of 100px with 2px dividers give 304.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
