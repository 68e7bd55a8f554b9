/*
 * Request that decodes the reply body to a String using the charset named in Content-Type, or
 * UTF-8 when none is given, and hands it to a listener.
 */
package cn.melsavel.net.toolbox;

import java.io.UnsupportedEncodingException;

import cn.melsavel.net.NetworkResponse;
import cn.melsavel.net.ParseError;
import cn.melsavel.net.Request;
import cn.melsavel.net.Response;

/* 以字符串交付响应的请求，未指明字符集时按UTF-8 */
public class StringRequest extends Request<String> {
	private final Response.Listener<String> listener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected String parseNetworkResponse(NetworkResponse response) {
		String charset = "UTF-8";
		// Headers from BasicNetwork ignore case, so a lowercase content-type also matches.
		String type = response.headers.get("Content-Type");
		if (type != null) {
			// For "text/html; charset=GBK" the second part trims to charset=GBK and yields GBK;
			// the prefix match is case-sensitive and the last charset parameter wins.
			for (String param : type.split(";")) {
				param = param.trim();
				if (param.startsWith("charset="))
					charset = param.substring(8);
			}
		}
		try {
			return new String(response.data, charset);
		} catch (UnsupportedEncodingException e) {
			throw new ParseError(e);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
