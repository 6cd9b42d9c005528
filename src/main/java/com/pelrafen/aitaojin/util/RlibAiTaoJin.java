/*
 * Declares two native static string functions that take a message and a timestamp, backed by
 * LPTools, which is loaded when the class initializes.
 */
package com.pelrafen.aitaojin.util;

public class RlibAiTaoJin {
	
    static {
        System.loadLibrary("LPTools");
    }
    
    public native static  String FastEncode(String msg, long timestamp);
    public native static  String FastDecode(String msg, long timestamp);
}
