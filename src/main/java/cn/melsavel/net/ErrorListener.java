/*
 * Error side of the app's string requests: it closes the loading dialog for waitMsg, turns the
 * error into a user message, then hands it either to the activity's error listener or to its retry
 * dialog. The stored params, link, method and callback are what that dialog needs to send the same
 * request again.
 */
package cn.melsavel.net;

import java.util.Map;

import cn.melsavel.net.toolbox.CallBack;

/* 请求失败：关闭等待对话框，交给页面的错误监听器，或弹出重试对话框 */
class ErrorListener implements Response.ErrorListener {
	final BaseHttpActivity act;
	final String waitMsg;
	final Map<String, String> params;
	final String link;
	final boolean showErrorDialog;
	final int method;
	final CallBack callback;

	ErrorListener(BaseHttpActivity act, String waitMsg, Map<String, String> params,
			String link, boolean showErrorDialog, int method, CallBack callback) {
		this.act = act;
		this.waitMsg = waitMsg;
		this.params = params;
		this.link = link;
		this.showErrorDialog = showErrorDialog;
		this.method = method;
		this.callback = callback;
	}

	public void onErrorResponse(VolleyError error) {
		act.dismissLoadingDialog(waitMsg);
		// NoConnectionError and ParseError get their own messages; every other failure, including
		// HTTP error statuses and timeouts, reads as server busy.
		String msg = error instanceof NoConnectionError ? "网络连接失败，请检查网络"
				: error instanceof ParseError ? "数据解析失败" : "服务器繁忙，请稍后重试";
		// 页面的监听器和重试对话框都用同一个对话框，所以只用其中一个
		if (act.netWorkErrorLinstener != null) {
			act.netWorkErrorLinstener.onError(msg);
		} else if (showErrorDialog) {
			// -1 marks a failure with no server reply, such as a lost connection or a timeout.
			int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
			// 第2个参数2表示POST重试，第6个是等待提示，第8个是显示的错误信息
			act.netErrorDialog(code, method == 1 ? 2 : 0, link, params, null, waitMsg,
					callback, msg);
		}
	}
}
