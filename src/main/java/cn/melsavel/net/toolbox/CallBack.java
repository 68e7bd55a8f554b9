/*
 * Success callback for string requests, meant to be subclassed; the default ignores the reply.
 */
package cn.melsavel.net.toolbox;

/* 请求成功的回调，str为服务器返回的字符串 */
public class CallBack {
	public void str(String str) {
	}
}
