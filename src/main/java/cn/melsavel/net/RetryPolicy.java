package cn.melsavel.net;

/* 请求的超时与重试策略 */
public interface RetryPolicy {
	/** 本次尝试的超时（毫秒） */
	int getCurrentTimeout();

	/** 准备再试一次；不能再试时抛出error */
	void retry(VolleyError error) throws VolleyError;
}
