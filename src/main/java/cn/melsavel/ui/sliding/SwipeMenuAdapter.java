/*
 * List adapter wrapper that puts each row of the wrapped adapter inside a SwipeMenuLayout with a
 * menu built by createMenu, and forwards every other call unchanged. Subclasses build menus and
 * handle menu clicks; view types and ids stay those of the wrapped adapter, so recycled rows come
 * back with a menu made for the same type.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps each row of the real adapter in a SwipeMenuLayout with the menu createMenu fills.
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter {
	private Context context;
	private ListAdapter adapter;

	public SwipeMenuAdapter(Context context, ListAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public abstract void createMenu(SwipeMenu menu);

	public abstract void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);

	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
		// The old row's content is offered back for reuse, so the wrapped adapter keeps its own
		// recycling.
		View content = adapter.getView(position, layout == null ? null : layout.contentView, parent);
		// A new row, or a wrapped adapter that did not reuse the content, gets a new layout.
		if (layout == null || content != layout.contentView) {
			// Menus are built only for new layouts; a reused row keeps the menu it was created
			// with, set up for its view type.
			SwipeMenu menu = new SwipeMenu(context);
			menu.setViewType(getItemViewType(position));
			createMenu(menu);
			layout = new SwipeMenuLayout(content, new SwipeMenuView(menu, this));
		} else {
			// A recycled row may have been left open, so it is shut without animation.
			layout.closeMenu();
		}
		// Updated on every call because the same layout moves between positions.
		layout.menuView.position = position;
		return layout;
	}

	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	public int getCount() {
		return adapter.getCount();
	}

	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	/**
	 * Observers go straight to the wrapped adapter, so its data changes reach the list directly.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
