/*
 * Keeps one Timer and at most one task. scheduleTask replaces any running task with one that posts
 * to the handler every delay milliseconds, starting now. cancelTask stops it and leaves the Timer
 * for reuse.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;

import java.util.Timer;

/**
 * 定时器
 */
class PullTimer {
	private Timer timer;
	private PullTimerTask task;
	private Handler handler;

	public PullTimer(Handler handler) {
		this.handler = handler;
		timer = new Timer();
	}

	/**
	 * 取消任务
	 */
	public void cancelTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 任务调度
	 */
	public void scheduleTask(long delay) {
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new PullTimerTask(handler);
		timer.schedule(task, 0, delay);
	}
}
