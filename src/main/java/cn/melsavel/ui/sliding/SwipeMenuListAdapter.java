/*
 * Links the swipe menu adapter to its SwipeMenuListView. Menus are built by the view's menuCreator
 * when one is set, and item clicks go to the view's click listener.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * 菜单适配器
 */
class SwipeMenuListAdapter extends SwipeMenuAdapter {
    final SwipeMenuListView listView;

    SwipeMenuListAdapter(SwipeMenuListView listView, Context context, ListAdapter adapter) {
        super(context, adapter);
        this.listView = listView;
    }

    public void createMenu(SwipeMenu menu) {
        if (listView.menuCreator != null) {
            listView.menuCreator.create(menu);
        }
    }

    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        if (listView.onMenuItemClickListener != null) {
            listView.onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
        }
        // The touched row's menu is closed smoothly after any item click, even when no click
        // listener is set.
        if (listView.touchView != null) {
            listView.touchView.smoothCloseMenu();
        }
    }
}
