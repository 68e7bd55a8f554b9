/*
 * Wraps one private preferences file named config in static helpers. init must run before any
 * other call, because sp stays null until then. Saves use apply, so they return at once and the
 * write to disk happens in the background.
 */
package cn.melsavel.util;

import android.content.Context;
import android.content.SharedPreferences;

/* SharedPreferences的存取，使用前先init */
public class SPUtil {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void saveString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** 没有保存过时返回"" */
	public static String getString(String key) {
		return sp.getString(key, "");
	}

	public static void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
