package cn.melsavel.net;

@SuppressWarnings("serial")
/**
 * Indicates that the server's response could not be parsed.
 */
public class ParseError extends VolleyError {
	/**
	 * Carries the response or cause given, and the no-arg form carries neither.
	 */
	public ParseError() {
	}

	public ParseError(NetworkResponse response) {
		super(response);
	}

	public ParseError(Throwable cause) {
		super(cause);
	}
}
