/*
 * Initializes the upload manager once with a NetworkSender and forwards LogEvents to it as
 * LogRecords. Each event is serialized with toJson, and every JSON entry is copied into the record
 * with a typed put chosen by the value's runtime class.
 */
package cn.telsarel.logging;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.telsarel.logsdk.record.LogRecord;
import cn.telsarel.logsdk.upload.UploadManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    /**
     * Set on the first init, so later init calls do nothing, whatever context they pass.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            UploadManager.init((Application) context.getApplicationContext(),
                    new NetworkSender());
        }

    }

    public static void sendEvent(LogEvent logEvent) {
        // Passes false as the third argument; sendEventImmediately uses the two-argument overload
        // instead.
        UploadManager.upload(logEvent.getEventName(), toLogRecord(logEvent), false);
    }

    public static void sendEventImmediately(LogEvent logEvent) {
        UploadManager.upload(logEvent.getEventName(), toLogRecord(logEvent));
    }

    private static LogRecord toLogRecord(LogEvent logEvent) {
        if (null == logEvent) {
            return null;
        }

        LogRecord logRecord = new LogRecord();

        JSONObject json = logEvent.toJson();
        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Object value = json.get(key);

                putValue(logRecord,key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return logRecord;
    }

    private static void putValue(LogRecord logRecord,String key, Object value) {
        if (null == logRecord) {
            return;
        }

        if (TextUtils.isEmpty(key) || null == value) {
            return;
        }

        // String is tested before CharSequence so plain strings take the String overload; Byte is
        // widened to int, and any other type, such as Short or a nested JSONObject, is dropped
        // silently.
        if (value instanceof String) {
            logRecord.put(key, (String) value);
        } else if (value instanceof CharSequence) {
            logRecord.put(key, (CharSequence) value);
        } else if (value instanceof Integer) {
            logRecord.put(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            logRecord.put(key, ((Long) value).longValue());
        } else if (value instanceof Byte) {
            logRecord.put(key, ((Byte) value).intValue());
        } else if (value instanceof Boolean) {
            logRecord.put(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            logRecord.put(key, ((Float) value).floatValue());
        } else if (value instanceof Double) {
            logRecord.put(key, ((Double) value).doubleValue());
        }
    }

}
