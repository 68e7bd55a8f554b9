package cn.melsavel.net;

/**
 * 网络错误回馈监听器
 */
public interface NetWorkErrorLinstener {
	/**
	 * 显示网络错误
	 */
	void onError(String str);
}
