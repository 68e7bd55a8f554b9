package cn.melsavel.net;

import android.content.Intent;

@SuppressWarnings("serial")
/**
 * Error indicating that there was an authentication failure when performing a Request.
 */
public class AuthFailureError extends VolleyError {
	/** An intent that can be used to resolve this exception. */
	private Intent mResolutionIntent;

	public AuthFailureError() {
	}

	public AuthFailureError(Intent intent) {
		mResolutionIntent = intent;
	}

	public AuthFailureError(NetworkResponse response) {
		super(response);
	}

	public AuthFailureError(String message) {
		super(message);
	}

	public AuthFailureError(String message, Exception reason) {
		super(message, reason);
	}

	@Override
	public String getMessage() {
		// Any resolution intent replaces the message with this fixed text, and only the Intent
		// constructor sets one.
		if (mResolutionIntent != null) {
			return "User needs to (re)enter credentials.";
		}
		return super.getMessage();
	}

	/**
	 * Null unless built with the Intent constructor.
	 */
	public Intent getResolutionIntent() {
		return mResolutionIntent;
	}
}
