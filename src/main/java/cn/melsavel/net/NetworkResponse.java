/*
 * Raw status, body and headers of one HTTP reply, filled by the network layer and parsed later by
 * the request.
 */
package cn.melsavel.net;

import java.util.Map;

/* 服务器返回的原始数据 */
public class NetworkResponse {
	public final int statusCode;
	/**
	 * BasicNetwork never leaves this null; an empty reply gives an empty array.
	 */
	public final byte[] data;
	/** 响应头，名称不区分大小写 */
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
