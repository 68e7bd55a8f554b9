/*
 * Mutable static settings for network and image loading, shared by every reader in the process.
 */
package cn.melsavel.bean;

/* 网络传输参数 */
public class HttpConfig {
	public static int showImageOnLoading = 0;// 加载图片的时候显示图片的id
	public static int showImageOnFail = 0;// 加载图片失败的时候显示图片的id
	public static String diskCacheDir = null;// 磁盘缓存的路径
	public static String UrlHead = "";// URL头部
}
