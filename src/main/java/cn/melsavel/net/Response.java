/*
 * Holds the two callback types a request reports to: the parsed result on success, a VolleyError
 * on failure.
 */
package cn.melsavel.net;

/* 请求结果的回调类型 */
public class Response {
	/** 成功时在主线程收到解析后的结果 */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** 失败时在主线程收到错误 */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
