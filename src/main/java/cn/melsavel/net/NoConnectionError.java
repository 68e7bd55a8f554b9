/*
 * NetworkError subtype that adds no state of its own and only passes an optional cause upward.
 */
package cn.melsavel.net;

@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
	public NoConnectionError() {
		super();
	}

	public NoConnectionError(Throwable reason) {
		super(reason);
	}
}
