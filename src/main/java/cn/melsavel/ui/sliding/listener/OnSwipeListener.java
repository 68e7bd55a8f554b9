package cn.melsavel.ui.sliding.listener;

/**
 * Callbacks for the start and the end of a row swipe.
 */
public interface OnSwipeListener {
    /**
     * 滑动开始的回调
     * 
     * @param position 条目的位置
     */
    void onSwipeStart(int position);

    /**
     * 滑动结束的回调
     * 
     * @param position 条目的位置
     */
    void onSwipeEnd(int position);
}
