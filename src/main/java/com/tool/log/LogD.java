/*
 * Debug log of the library: each line goes to the Android log under the tag "LogD".
 */
package com.tool.log;

import android.util.Log;

public class LogD {
    public static void LOGD(String msg) {
        Log.d("LogD", msg);
    }
}
