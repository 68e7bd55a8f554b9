/*
 * Applies thumb moves for a SlidingButton on the handler's thread: only a message with what 0
 * acts, its Float obj recomputing thumbX, becoming startPosition and triggering a redraw.
 */
package cn.melsavel.ui.sliding;

import android.os.Handler;
import android.os.Message;

// 处理位移动画
class AnimHandler extends Handler {
    final SlidingButton button;

    AnimHandler(SlidingButton button) {
        this.button = button;
    }

    @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			button.thumbX = button.calculateNewThumbX((Float) msg.obj);
			button.startPosition = (Float) msg.obj;
			button.invalidate();
			break;
		default:
			break;
		}
	}
}
