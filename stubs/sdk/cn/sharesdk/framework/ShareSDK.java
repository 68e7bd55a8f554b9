package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK: hands out share targets (Platform) by name. A share fails as
 * on a phone without the target apps; testShareNext lets the next share complete.
 */
public class ShareSDK {

	static boolean completeNext;

	/** Nothing to set up: no app keys, no servers. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	/** Test hook: the next share completes (onComplete) instead of failing. */
	public static void testShareNext() {
		completeNext = true;
	}
}
