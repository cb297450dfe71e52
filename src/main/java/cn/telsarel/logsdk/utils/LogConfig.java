/*
 * Sends library log output to android.util.Log, but only when the message's priority is at or
 * above one static threshold. debug and error take a caller's tag, while logException and print
 * use the fixed tag.
 */
package cn.telsarel.logsdk.utils;

import android.util.Log;

/**
 * Log output of the upload library; a message is printed only at or above the set level.
 */
public class LogConfig {
    private static final String TAG = "LogSdk";
    /**
     * VERBOSE is the lowest priority, so by default every level prints. Setting Log.ERROR keeps
     * only error and logException.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logException(String msg, Throwable t) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }

    public static void print(String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
