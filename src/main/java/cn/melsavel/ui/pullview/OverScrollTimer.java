/*
 * Keeps one Timer and at most one running task that posts to the handler every period
 * milliseconds, starting at once. cancelTask stops that task, but the Timer stays alive so it can
 * be scheduled again.
 */
package cn.melsavel.ui.pullview;

import android.os.Handler;

import java.util.Timer;

/**
 * 阻尼动画定时器
 */
class OverScrollTimer {
	private Timer timer;
	private OverScrollTimerTask timerTask;
	private Handler handler;

	public OverScrollTimer(Handler handler) {
		this.handler = handler;
		timer = new Timer();
	}

	/**
	 * 取消任务
	 */
	public void cancelTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 任务调度
	 */
	public void scheduleTask(long period) {
		// Cancelling the old task first stops two tasks from feeding the handler at once.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// 创建计时任务(没有超时和结束)
		timerTask = new OverScrollTimerTask(handler);
		// 从现在开始动画,并每隔period执行回调
		timer.schedule(timerTask, 0, period);
	}
}
