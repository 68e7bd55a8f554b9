/*
 * Holds an ordered, mutable list of SwipeMenuItem entries along with a Context and an integer view
 * type. getMenuItems returns the live list, so changes made through it change the menu.
 * getMenuItem throws for an index outside the list.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private List<SwipeMenuItem> menuItems;
	
	private int viewType;
	
	private Context context;
	
	public SwipeMenu(Context context) {
		this.context = context;
		menuItems = new ArrayList<SwipeMenuItem>();
	}
	
	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public Context getContext() {
		return context;
	}

	public SwipeMenuItem getMenuItem(int position) {
		return menuItems.get(position);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

	public int getViewType() {
		return viewType;
	}
	
	public void removeMenuItem(SwipeMenuItem item) {
		// List.remove(Object) removes only the first equal item and does nothing if the item is
		// not there.
		menuItems.remove(item);
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	
}
