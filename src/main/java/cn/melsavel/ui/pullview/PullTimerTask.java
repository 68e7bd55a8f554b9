/*
 * Runs as a timer task and, on each tick, posts an empty message to its handler, so the step runs
 * on that handler's thread.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;

import java.util.TimerTask;

/**
 * 定时器任务
 */
class PullTimerTask extends TimerTask {
	private Handler handler;

	public PullTimerTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		// 发送一个空消息，执行handleMessage方法
		handler.obtainMessage().sendToTarget();
	}

}
