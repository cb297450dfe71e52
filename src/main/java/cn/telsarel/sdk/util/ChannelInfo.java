/*
 * Reads the app's channel label from its manifest meta-data.
 */
package cn.telsarel.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelInfo {
    /**
     * The app's "channel" meta-data, or "" when it has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A meta-data value can be a number or a boolean, so any type is accepted and turned
            // into text.
            Object channel = metaData != null ? metaData.get("channel") : null;
            return channel != null ? channel.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
