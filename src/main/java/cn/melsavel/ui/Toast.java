/*
 * Shows app-wide short toasts from any thread through a single reused Toast whose text each new
 * message replaces; init must run before the first show.
 */
package cn.melsavel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/* 全局提示，可在任意线程调用，新提示替换正在显示的文字 */
public class Toast {
	private static Context context;
	private static Handler handler;
	private static android.widget.Toast toast;

	public static void init(Context ctx) {
		context = ctx;
		handler = new Handler(Looper.getMainLooper());
	}

	public static void show(final String msg) {
		Runnable r = new Runnable() {
			public void run() {
				// The toast field is only touched on the main thread, so it needs no lock.
				if (toast == null)
					toast = android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT);
				else
					toast.setText(msg);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}
}
