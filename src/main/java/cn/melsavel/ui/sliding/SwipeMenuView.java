/*
 * Builds one centred TextView with white text for each SwipeMenuItem, as wide as item.width and as
 * tall as the strip, with the item's icon above its title and the item's background. All buttons
 * share this view as their click listener. The clicked button's child index equals the item's
 * index, because children are added in the order getMenuItems returns them.
 */
package cn.melsavel.ui.sliding;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The strip of menu buttons behind a row. A click reports the row, the menu and the button's index
 * to the adapter.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
	private SwipeMenu menu;
	private SwipeMenuAdapter adapter;
	/**
	 * Row this strip belongs to. It is package-visible and never set in this class, so it reads 0
	 * until code in the package assigns it.
	 */
	int position;

	SwipeMenuView(SwipeMenu menu, SwipeMenuAdapter adapter) {
		super(menu.getContext());
		this.menu = menu;
		this.adapter = adapter;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.WHITE);
			view.setText(item.title);
			view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
			view.setBackground(item.background);
			view.setOnClickListener(this);
			addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
	}

	public void onClick(View v) {
		// indexOfChild maps the clicked TextView back to its menu item; for example, the third
		// button gives 2.
		adapter.onItemClick(this, menu, indexOfChild(v));
	}

	public int getPosition() {
		return position;
	}
}
