/*
 * Collects device and network fields as strings for requests, read directly from Android or Java
 * platform calls. getNetworkType takes its context from SdkEntry. The other methods take a context
 * as an argument or need none. Where a method guards against it, a null value or a thrown
 * exception becomes an empty string.
 */
package cn.telsarel.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.telsarel.core.entry.SdkEntry;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device fields for requests, read from the platform; "" wherever the platform has no value or
 * refuses it.
 */
public class DeviceInfo {
    /**
     * Maps null to "", so callers can concatenate the results without null checks.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    public static String getScreenHeight(Context context) {
        // Height comes from the given context's resources, while getScreenWidth reads
        // Resources.getSystem(), so the two can come from different metrics.
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String getScreenWidth() {
        return String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public static String getIp() {
        try {
            // Interfaces are walked in the order the platform lists them and the first match wins.
            // The result can therefore change between calls as interfaces go up or down.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte raw address is IPv4. 16-byte IPv6 addresses are passed over.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // getNetworkInterfaces can throw or return null, and Collections.list fails on null.
            // In either case the result is "".
            Logger.warn("getIp: " + e);
        }
        return "";
    }

    public static String getNetworkType() {
        // Unlike the other getters, this one gets its context from SdkEntry, so it returns ""
        // until SdkEntry has a context.
        Context context = SdkEntry.getContext();
        if (context == null) {
            return "";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Returns the platform's type name, for example WIFI or MOBILE.
        return info != null ? orEmpty(info.getTypeName()) : "";
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber id becomes "" here. A missing manager fails on this call and
            // reaches the catch.
            return orEmpty(manager.getSubscriberId());
        } catch (Exception e) {
            // No permission, or no telephony on this device.
            return "";
        }
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpu() {
        // The first supported ABI is the preferred one, for example arm64-v8a.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getModel() {
        return orEmpty(Build.MODEL);
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height are joined by *, for example 1080*1920, so the order follows the
        // current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getDeviceName() {
        return orEmpty(Build.DEVICE);
    }
}
