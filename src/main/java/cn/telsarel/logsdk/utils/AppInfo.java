package cn.telsarel.logsdk.utils;

import java.util.UUID;

/**
 * The host app's identity, filled by UploadManager.init from its package info.
 */
public class AppInfo {
    /** Random for each process. */
    public static final String sessionSeed = UUID.randomUUID().toString();
    /**
     * These fields are null until init runs, or when reading the package info failed.
     */
    public static String appId;
    public static String appVersionCode;
    public static String appVersion;
    public static String appPkg;
}
