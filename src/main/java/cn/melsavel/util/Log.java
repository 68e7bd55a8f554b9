/*
 * Holds one public, mutable logging switch, on by default.
 */
package cn.melsavel.util;

/* 日志开关，发布时关闭 */
public class Log {
	public static boolean isPrint = true;
}
