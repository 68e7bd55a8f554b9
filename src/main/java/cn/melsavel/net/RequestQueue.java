/*
 * Runs each added request on a small worker pool and posts its result or error back to the main
 * thread, tracking unfinished requests in a shared set so cancelAll can reach them. A request
 * leaves the set either when it is found canceled before sending or on the main thread just before
 * delivery.
 */
package cn.melsavel.net;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/* 请求队列：请求在工作线程执行，结果在主线程交付 */
public class RequestQueue {
	private final Network network;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
	/**
	 * Four threads with core timeout allowed, so idle workers exit after 30 seconds and the
	 * unbounded queue holds any overflow.
	 */
	private final ThreadPoolExecutor workers = new ThreadPoolExecutor(4, 4, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public RequestQueue(Network network) {
		this.network = network;
		workers.allowCoreThreadTimeOut(true);
	}

	public <T> Request<T> add(final Request<T> request) {
		// Registered before the task is queued, so a cancelAll issued right after add still sees
		// it.
		synchronized (currentRequests) {
			currentRequests.add(request);
		}
		workers.execute(new Runnable() {
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	private <T> void perform(final Request<T> request) {
		// Canceled before sending means no network call and no callback of either kind.
		if (request.isCanceled()) {
			finish(request);
			return;
		}
		Runnable delivery;
		try {
			// Network and parse failures both arrive here as VolleyError and become an error
			// delivery.
			final T result = request.parseNetworkResponse(network.performRequest(request));
			delivery = new Runnable() {
				public void run() {
					request.deliverResponse(result);
				}
			};
		} catch (final VolleyError error) {
			delivery = new Runnable() {
				public void run() {
					request.deliverError(error);
				}
			};
		}
		final Runnable deliver = delivery;
		mainHandler.post(new Runnable() {
			public void run() {
				// Removed from the set before delivery, so a cancelAll made from inside a callback
				// no longer sees this request.
				finish(request);
				// 交付前被取消的请求不再回调
				if (!request.isCanceled())
					deliver.run();
			}
		});
	}

	private void finish(Request<?> request) {
		synchronized (currentRequests) {
			currentRequests.remove(request);
		}
	}

	/** 取消所有tag相同的未完成请求 */
	public void cancelAll(Object tag) {
		// tag must not be null, and requests whose tag is null never match. The set stays locked
		// while iterating, so add and finish wait.
		synchronized (currentRequests) {
			for (Request<?> request : currentRequests) {
				if (tag.equals(request.getTag()))
					request.cancel();
			}
		}
	}
}
