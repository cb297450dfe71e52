package cn.telsarel.logsdk.upload;

import android.app.Application;
import android.content.pm.PackageInfo;

import cn.telsarel.logsdk.record.LogRecord;
import cn.telsarel.logsdk.utils.AppInfo;
import cn.telsarel.logsdk.utils.LogConfig;

import java.io.File;

/**
 * Entry point of the upload library: payloads are stored as files and sent through the engine.
 */
public class UploadManager {
    /** Kept here because the uploader holds the store only weakly. */
    private static FileStore store;
    private static FileUploader uploader;
    private static NetworkSender<File> sender;

    /**
     * A package info failure is only logged. init goes on with the AppInfo fields left null.
     */
    public static synchronized void init(Application app, ISenderEngine engine) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            AppInfo.appPkg = info.packageName;
            AppInfo.appVersion = info.versionName;
            AppInfo.appVersionCode = String.valueOf(info.versionCode);
            // appId is the app's Linux uid, as a string.
            AppInfo.appId = String.valueOf(info.applicationInfo.uid);
        } catch (Exception e) {
            LogConfig.logException("Could not read the package info.", e);
        }
        // Store and sender are set before scheduleSend, which needs both.
        store = new FileStore(app);
        uploader = new FileUploader(engine);
        uploader.setStore(store);
        sender = new NetworkSender<File>(app, engine);
        uploader.setSender(sender);
        // Files left from an earlier run go out now.
        uploader.scheduleSend();
    }

    /**
     * Sends at once, off the calling thread; a failed send leaves the file for the uploader.
     */
    public static void upload(String type, LogRecord record) {
        upload(type, record, true);
    }

    /**
     * @param immediately false to queue the payload for the uploader
     */
    public static void upload(String type, LogRecord record, boolean immediately) {
        // store is null until init. A record sent before init is dropped, not queued.
        if (store == null || record == null) {
            LogConfig.print("upload before init, or no record: dropped");
            return;
        }
        // This is written into the caller's record and replaces any earlier value under this key.
        record.put("ott_log_type", type);
        String payload = record.toJson().toString();
        if (immediately) {
            // The file is written as handed out, so the uploader does not send it a second time.
            // write may return null, and that null goes to the sender.
            sender.send(payload, store.write(payload, true));
        } else {
            // The file is not handed out, so the uploader's nextFile can pick it up.
            store.write(payload, false);
            uploader.scheduleSend();
        }
    }
}
