package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JPush client SDK's JPushInterface: keeps the push state (inited, stopped,
 * alias) in the app's SharedPreferences file "jpush". There is no push server: a push reaches the
 * app as the custom-message broadcast ACTION_MESSAGE_RECEIVED with the EXTRA_* extras, which a run
 * or test sends.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	/** Log level only: nothing to keep. */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Only a flag is stored here; the real init starts the push service and registers the device.
	 */
	public static void init(Context context) {
		prefs(context).edit().putBoolean("inited", true).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	/** Keeps the alias; the callback, if any, gets 0 on the main thread after the call. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		// Always reports 0 here; the real SDK can report a failure code.
		prefs(context).edit().putString("alias", alias).apply();
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}
}
