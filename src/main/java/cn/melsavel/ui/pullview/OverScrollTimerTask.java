/*
 * Runs as a timer task and, on each tick, posts an empty message to its handler, so the animation
 * step runs on that handler's looper thread.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;

import java.util.TimerTask;

/**
 * 阻尼动画执行类
 */
class OverScrollTimerTask extends TimerTask {
	private Handler handler;

	public OverScrollTimerTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		// 发送一个空消息，执行handleMessage方法
		handler.obtainMessage().sendToTarget();
	}

}
