/*
 * Builds a new RequestQueue that sends its requests through BasicNetwork.
 */
package cn.melsavel.net.toolbox;

import android.content.Context;

import cn.melsavel.net.RequestQueue;

public class Volley {
	/** 创建使用HttpURLConnection的请求队列 */
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new BasicNetwork());
	}
}
