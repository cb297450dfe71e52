/*
 * Builds strings that identify the device. The ID and token prefer values held by SdkEntry and
 * fall back to AidLoader when those are empty. The User-Agent is made of device, channel, a fixed
 * segment and OS parts joined by double underscores.
 */
package cn.telsarel.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;

public class DeviceInfoUtils {

    /**
     * Aid
     */
    public static String getDeviceId() {
        String aid = SdkEntry.getWeiboAid();
        if (TextUtils.isEmpty(aid)) {
            Context context = SdkEntry.getContext();
            if (context == null) {
                aid = "";
            } else {
                aid = AidLoader.getInstance(context).getAid();
            }
        }
        return aid;
    }

    /** 获取UA信息 */
    public static String buildUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();

        String packageName = context.getPackageName();
        String channel;
        // Any package name that does not contain "cn.telsarel" is reported as the "weibosdk" channel.
        // A null or empty name is reported that way too.
        if (TextUtils.isEmpty(packageName) || !packageName.contains("cn.telsarel")) {
            channel = "weibosdk";
        } else {
            channel = "weibo";
        }
        // 机型
        sb.append(Build.MANUFACTURER).append("-").append(Build.MODEL);
        sb.append("__");
        sb.append(channel);
        sb.append("__");
        try {
            // Runs of whitespace in this segment become underscores, so the segment stays a single
            // token between the separators.
            sb.append("0041005000".replaceAll("\\s+", "_"));
        } catch (Exception e) {
            sb.append("unknown");
        }
        sb.append("__").append("android").append("__android").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Token
     */
    public static String getDeviceToken() {
        String deviceToken = SdkEntry.getWeiboSubValue();
        if (TextUtils.isEmpty(deviceToken)) {
            Context context = SdkEntry.getContext();
            if (context == null) {
                deviceToken = "";
            } else {
                deviceToken = AidLoader.getInstance(context).getToken();
            }
        }
        return deviceToken;
    }

}
