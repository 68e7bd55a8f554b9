/*
 * Performs a request over HttpURLConnection with a fresh connection per attempt, looping until it
 * returns a 2xx reply or throws; the request's retry policy decides whether timeouts and 401/403
 * replies get another try.
 */
package cn.melsavel.net.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.melsavel.net.AuthFailureError;
import cn.melsavel.net.Network;
import cn.melsavel.net.NetworkError;
import cn.melsavel.net.NetworkResponse;
import cn.melsavel.net.NoConnectionError;
import cn.melsavel.net.RedirectError;
import cn.melsavel.net.Request;
import cn.melsavel.net.RetryPolicy;

/* 用HttpURLConnection执行请求，超时与认证失败按请求的重试策略重试 */
public class BasicNetwork implements Network {

	public NetworkResponse performRequest(Request<?> request) {
		RetryPolicy policy = request.getRetryPolicy();
		while (true) {
			HttpURLConnection conn = null;
			int status = -1;
			try {
				conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				// Timeouts are read on every attempt, so a policy that grew them after a retry
				// applies to the next try.
				conn.setConnectTimeout(policy.getCurrentTimeout());
				conn.setReadTimeout(policy.getCurrentTimeout());
				conn.setUseCaches(false);
				for (Map.Entry<String, String> header : request.getHeaders().entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
				byte[] body = request.getBody();
				if (request.getMethod() == 1) {
					conn.setRequestMethod("POST");
					if (body != null) {
						conn.setDoOutput(true);
						// Set after the request's own headers, so it replaces any Content-Type
						// they gave.
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
				}
				status = conn.getResponseCode();
				// Error statuses read the error stream, which may be null; readAll then yields an
				// empty body.
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					// The null key is the status line; repeated headers keep only their first
					// value.
					if (h.getKey() != null)
						headers.put(h.getKey(), h.getValue().get(0));
				}
				NetworkResponse response = new NetworkResponse(status, readAll(in), headers);
				if (status >= 200 && status < 300)
					return response;
				// retry either returns, so the loop tries again, or throws the AuthFailureError
				// once the policy is used up.
				if (status == 401 || status == 403)
					policy.retry(new AuthFailureError(response));
				else if (status >= 300 && status < 400)
					throw new RedirectError(response);
				else
					throw new NetworkError(response);
			} catch (SocketTimeoutException e) {
				// Connect and read timeouts are retried the same way, wrapped in a NetworkError.
				policy.retry(new NetworkError(e));
			} catch (IOException e) {
				// 没有收到响应即为连接失败
				if (status == -1)
					throw new NoConnectionError(e);
				throw new NetworkError(e);
			} finally {
				// Disconnects after every attempt, including retried and thrown ones.
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	/**
	 * Reads to the end of the stream in 4096-byte chunks and closes it; a null stream gives an
	 * empty array.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				bytes.write(buf, 0, n);
			in.close();
		}
		return bytes.toByteArray();
	}
}
