/*
 * Base of all requests: holds the method, URL, tag, retry policy and cancel flag that the queue
 * and network read, while subclasses parse the reply on a worker thread and deliver it on the main
 * thread.
 */
package cn.melsavel.net;

import java.util.Collections;
import java.util.Map;

/* 请求基类，method: 0为GET，1为POST */
public abstract class Request<T> {
	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;
	/**
	 * Defaults to a 2500 ms timeout and one retry; the policy counts its retries, so requests must
	 * not share one instance.
	 */
	private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
	private Object tag;
	/**
	 * Volatile because cancel and the worker's check may run on different threads.
	 */
	private volatile boolean canceled;

	public Request(int method, String url, Response.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	public Request<?> setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	/** 取消后不再发送，也不再回调 */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * No extra headers by default; BasicNetwork copies whatever map this returns onto the
	 * connection.
	 */
	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	/** POST的请求体，null为没有 */
	public byte[] getBody() {
		return null;
	}

	/** 在工作线程解析响应，失败时抛出VolleyError */
	protected abstract T parseNetworkResponse(NetworkResponse response);

	/** 在主线程交付结果 */
	protected abstract void deliverResponse(T response);

	/**
	 * With a null listener the error is dropped silently.
	 */
	public void deliverError(VolleyError error) {
		if (errorListener != null)
			errorListener.onErrorResponse(error);
	}
}
