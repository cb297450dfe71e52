// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.common.utils;

/** Reads Java system properties in place of the device's system properties. */
public class SystemProp {
    public static String get(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
