package cn.melsavel.ui.sliding.listener;

import cn.melsavel.ui.sliding.SwipeMenu;

/**
 * position is the list row. index is the clicked menu item.
 */
public interface OnMenuItemClickListener {

    /**
     * 菜单点击监听器
     * 
     * @param position
     * @param menu
     * @param index
     */
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
