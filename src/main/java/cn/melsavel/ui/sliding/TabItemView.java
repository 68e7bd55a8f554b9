/*
 * Centres the title and gives the text a ColorStateList, so the platform picks the colour from the
 * view's selected state; the tab bars only need to call setSelected. index records the tab's
 * position and is fixed at construction.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tab: a title over an optional icon (0 for none), grey, or blue while selected.
 */
public class TabItemView extends TextView {
	private int index;

	public TabItemView(Context context, int index, String title, int icon) {
		super(context);
		this.index = index;
		setGravity(Gravity.CENTER);
		setText(title);
		// The icon goes in the top drawable slot, so it is drawn above the text; 0 leaves that
		// slot empty.
		setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		// State lists match in order, so the selected entry must come before the empty catch-all
		// entry.
		setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xff2196f3, 0xff666666 }));
	}

	public int getIndex() {
		return index;
	}
}
