/*
 * Marks a SwipeMenuLayout gesture as a fling. onDown clears isFling at each touch start, and
 * onFling sets it for a qualifying leftward fling.
 */
package cn.melsavel.ui.sliding;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势管理器
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeMenuLayout layout;

    SwipeGestureListener(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        layout.isFling = false;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A start at x 300 and an end at x 100 give 200, which must exceed minFlingDistance, while
        // velocityX must stay below maxVelocityX.
        if (e1.getX() - e2.getX() > layout.minFlingDistance && velocityX < layout.maxVelocityX) {
            layout.isFling = true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
