/*
 * String request that sends the activity's User-Agent on every call and carries its params as a
 * URL-encoded body built once at construction.
 */
package cn.melsavel.net;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import cn.melsavel.net.toolbox.StringRequest;

/* 带User-Agent的字符串请求，POST时参数以表单编码发送 */
public class BaseStringRequest extends StringRequest {
	/**
	 * Read from the activity when the request is built, so later changes there do not reach
	 * requests already created.
	 */
	private final String userAgent;
	private final String body;

	public BaseStringRequest(BaseHttpActivity act, int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		userAgent = act.userAgent;
		body = act.getURLEncodedParams(params);
	}

	/**
	 * Replaces the base headers entirely; the map is immutable and holds only User-Agent.
	 */
	@Override
	public Map<String, String> getHeaders() {
		return Collections.singletonMap("User-Agent", userAgent);
	}

	/**
	 * Never null here, so BasicNetwork always writes a body for a POST.
	 */
	@Override
	public byte[] getBody() {
		return body.getBytes(Charset.forName("UTF-8"));
	}
}
