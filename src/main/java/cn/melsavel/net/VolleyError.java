/*
 * Unchecked failure type thrown by the network and parse steps and delivered to error listeners,
 * optionally carrying the server reply.
 */
package cn.melsavel.net;

/**
 * 请求失败的基类。Unchecked, because Network.performRequest declares no exception.
 */
@SuppressWarnings("serial")
public class VolleyError extends RuntimeException {
	/** 服务器的响应，没有响应时为null */
	public NetworkResponse networkResponse;

	public VolleyError() {
	}

	/**
	 * Used for failures that did get a reply, so listeners can read its status code.
	 */
	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
