package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: one share target. share answers on the main thread after the
 * call as a phone without the target app does: onError with a WechatClientNotExistException for
 * the WeChat targets (names starting "Wechat"), an exception saying the client is missing for
 * others; onComplete only after ShareSDK.testShareNext. The shared content goes nowhere.
 */
public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// The hook is read and cleared when share is called, not when the answer runs, so it
		// serves only the next share.
		final boolean complete = ShareSDK.completeNext;
		ShareSDK.completeNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (complete)
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				else
					listener.onError(Platform.this, ACTION_SHARE, name.startsWith("Wechat") ? new WechatClientNotExistException() : new Exception("客户端不存在"));
			}
		});
	}

	/** What to share; nothing is sent anywhere, so it is not kept. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}

	/** The WeChat client is not installed (the app reads this class's simple name). */
	static class WechatClientNotExistException extends Exception {
	}
}
