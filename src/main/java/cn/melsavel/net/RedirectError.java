package cn.melsavel.net;

@SuppressWarnings("serial")
/**
 * Indicates that there was a redirection.
 */
public class RedirectError extends VolleyError {
	/**
	 * Built from a response, a cause or nothing, each passed to the matching VolleyError
	 * constructor.
	 */
	public RedirectError() {
	}

	public RedirectError(NetworkResponse response) {
		super(response);
	}

	public RedirectError(Throwable cause) {
		super(cause);
	}
}
