/*
 * Sets up process-wide shared state when the application starts. onCreate initializes the Toast
 * helper, records the screen size in MyDevice, builds the single request queue and stores the
 * application context, which the static accessors then hand out. getMsgManager and sendMsg read
 * that stored context, so they only work after onCreate has run.
 */
package cn.melsavel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.RequestQueue;
import cn.melsavel.net.toolbox.Volley;
import cn.melsavel.ui.Toast;

public class App extends Application {
	public static int UI_HEIGHT = 1920;// UI标尺的高度
	public static int UI_WIDTH = 1080;// UI标尺的宽度
	public static int UI_DENSITY = 2;// UI标尺的n倍图
	public static Context context;
	private static RequestQueue requestQueue;

	// 获取设备尺寸
	@SuppressWarnings("deprecation")
	public static void displayMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理器
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// 得到宽高
		int width = dm.widthPixels;// 屏幕宽度 px
		int height = dm.heightPixels;// 屏幕高度 px
		MyDevice.sDensity = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		MyDevice.sScaledDensity = dm.scaledDensity;// 字体缩放密度
		MyDevice.sWidth = width;
		MyDevice.sHeight = height;
		// 始终以竖屏方向保存宽高
		if (width > height) {
			MyDevice.sWidth = height;
			MyDevice.sHeight = width;
		}

	}

	public static LocalBroadcastManager getMsgManager() {
		return LocalBroadcastManager.getInstance(context);
	}

	public static RequestQueue getQueue() {
		return requestQueue;
	}

	/* 发送消息 */
	public static void sendMsg(Intent in) {
		App.getMsgManager().sendBroadcast(in);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Toast.init(this);
		displayMetrics(this);
		// The queue is created once here, and getQueue returns null until this line has run.
		requestQueue = Volley.newRequestQueue(this);
		context = this;
	}

}
