/*
 * Success side of the app's string requests: closes the loading dialog for waitMsg and passes the
 * reply text to the caller's CallBack.
 */
package cn.melsavel.net;

import cn.melsavel.net.toolbox.CallBack;

/* 请求成功：关闭等待对话框，把返回的字符串交给CallBack */
class SuccessListener implements Response.Listener<String> {
	final BaseHttpActivity act;
	final String waitMsg;
	final CallBack callback;

	SuccessListener(BaseHttpActivity act, String waitMsg, CallBack callback) {
		this.act = act;
		this.waitMsg = waitMsg;
		this.callback = callback;
	}

	public void onResponse(String response) {
		act.dismissLoadingDialog(waitMsg);
		// 不关心结果的请求传入null
		if (callback != null)
			callback.str(response);
	}
}
