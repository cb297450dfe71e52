// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.common.common;

import android.util.Log;

public class YLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
