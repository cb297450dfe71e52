/*
 * Holds process-wide SDK state in static fields and starts it up: init stores the application
 * context and key, prepares the video logger and logging levels, then asks the aid loader for aid
 * values through a callback. The callback saves the two values and sends the init report at most
 * once per init, using the class lock and the initialized flag so that only one callback can send
 * it.
 */
package cn.telsarel.core.entry;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.telsarel.logsdk.utils.LogConfig;
import cn.telsarel.play.ApiUrls;
import cn.telsarel.play.InitReporter;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.util.AidLoader;
import cn.telsarel.sdk.util.Logger;
import cn.telsarel.sdk.util.SdkCallback;
import cn.telsarel.video.log.VideoLogger;

import org.json.JSONException;

public class SdkEntry {
    private static Context appContext;
    private static String appKey;
    private static String uid;
    private static String weiboAid, weiboSubValue;
    private static boolean initialized;

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context, String key, boolean isDebug) {
        appContext = context.getApplicationContext();
        appKey = key;
        VideoLogger.getInstance().init(context);
        LogConfig.setLogLevel(Log.ASSERT);
        Logger.debugMode = isDebug;
        // Reset on every init so that a repeated init can send the init report again.
        initialized = false;
        AidLoader.getInstance(context).setAppKey(appKey);
        AidLoader.getInstance(context).requestAid(new SdkCallback() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle != null) {
                    weiboAid = bundle.getString("weibo_aid_value", null);
                    weiboSubValue = bundle.getString("weibo_sub_value", null);
                    // The check and the send share one lock so two callbacks arriving together
                    // cannot both send the report.
                    synchronized (SdkEntry.class) {
                        if (!initialized) {
                            try {
                                // Only a true result marks the SDK initialized; a false result or
                                // a caught exception leaves the flag false, so a later callback
                                // retries.
                                if (InitReporter.sendInit()) {
                                    initialized = true;
                                }
                            } catch (RequestException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    public static void setDebug(boolean isDebug) {
        ApiUrls.setTestMode(isDebug);
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUid() {
        return uid;
    }

    public static String getWeiboAid() {
        return weiboAid;
    }

    public static String getWeiboSubValue() {
        return weiboSubValue;
    }
}
