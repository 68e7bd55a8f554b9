/*
 * Retry policy that allows a fixed number of retries and grows the timeout by backoffMultiplier on
 * each one; it keeps per-request counters, so one instance serves one request.
 */
package cn.melsavel.net;

public class DefaultRetryPolicy implements RetryPolicy {
	private int currentTimeoutMs;
	private int currentRetryCount;
	private final int maxNumRetries;
	private final float backoffMultiplier;

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.currentTimeoutMs = initialTimeoutMs;
		this.maxNumRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	public int getCurrentTimeout() {
		return currentTimeoutMs;
	}

	/**
	 * The post-increment compares the count before this retry: with 2500 ms, one retry and
	 * multiplier 1, the first call raises the timeout to 5000 ms and the second throws error.
	 */
	public void retry(VolleyError error) throws VolleyError {
		if (currentRetryCount++ >= maxNumRetries)
			throw error;
		// 每次重试的超时按倍数增加
		currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
	}
}
