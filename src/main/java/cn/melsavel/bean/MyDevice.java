/*
 * Static device values; App.displayMetrics fills in the size and density at startup.
 */
package cn.melsavel.bean;

public class MyDevice {
	public static String IMEI;

	public static float sDensity;// 屏幕密度：0.75/1.0/1.5/2.0
	public static float sScaledDensity;// 屏幕密度(用在字体)

	public static int sWidth;// 屏幕实际宽度
	public static int sHeight;// 屏幕实际高度

}
