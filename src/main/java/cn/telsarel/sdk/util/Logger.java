/*
 * Writes SDK messages at five priorities under one tag. Every message is dropped unless the public
 * debugMode flag is on.
 */
package cn.telsarel.sdk.util;

import android.util.Log;

/**
 * SDK log, written to android.util.Log only while debugMode is on.
 */
public class Logger {
    private static final String TAG = "TelsarelSdk";
    /**
     * Off by default. Any code can change this static at run time, and the change affects every
     * later call.
     */
    public static boolean debugMode = false;

    public static void info(String msg) {
        if (debugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (debugMode) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (debugMode) {
            Log.e(TAG, msg);
        }
    }

    public static void log(String msg) {
        if (debugMode) {
            // log writes at verbose priority.
            Log.v(TAG, msg);
        }
    }
}
