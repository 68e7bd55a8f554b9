package cn.melsavel.net;

@SuppressWarnings("serial")
/**
 * Indicates that there was a network error when performing a Volley request.
 */
public class NetworkError extends VolleyError {
	/**
	 * Parent type of NoConnectionError, so catching it also catches that subclass.
	 */
	public NetworkError() {
	}

	public NetworkError(NetworkResponse response) {
		super(response);
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
