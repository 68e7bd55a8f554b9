/*
 * Declares a class with no members.
 */
package com.raltelio.dingdinglawyer.util;

public class LoopUtil {
}
