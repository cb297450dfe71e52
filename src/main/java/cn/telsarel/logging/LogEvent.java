/*
 * Collects typed key/value parameters for one named log event and serializes them to a JSONObject
 * carrying a per-instance session id.
 */
package cn.telsarel.logging;

import android.os.Bundle;
import android.text.TextUtils;

import cn.telsarel.logsdk.utils.AppInfo;
import cn.telsarel.sdk.util.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log Entry
 */
public class LogEvent {
    private final String eventName;
    /**
     * session id
     */
    protected final String sessionId;

    private final Bundle params = new Bundle();

    public LogEvent(String eventName) {
        this.eventName = eventName;
        // Computed once, so repeated toJson calls on one instance report the same id.
        sessionId = generateSessionId();
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Subclass hook, empty here; any key it adds to the bundle overwrites a same-named JSON key,
     * because copyBundle runs afterwards.
     */
    protected void fillExtras(Bundle bundle, JSONObject params) throws JSONException {
    }

    /**
     * @return session id of this event
     */
    private String generateSessionId() {
        // MD5 of the seed joined with the current millisecond time; two events created in the same
        // millisecond share an id.
        return Md5Utils.md5(AppInfo.sessionSeed + System.currentTimeMillis());
    }

    public void putInt(String key, int value) {
        params.putInt(key, value);
    }

    public void putString(String key, String value) {
        params.putString(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return params.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return params.getString(key, defaultValue);
    }


    public JSONObject toJson() {
        // Writes into params itself, replacing any caller value stored under "key".
        putString("key", sessionId);
        JSONObject jsonObject = new JSONObject();

        Bundle bundle = new Bundle();
        try {
            bundle.putAll(params);
            fillExtras(bundle, jsonObject);
            copyBundle(bundle, jsonObject);
        } catch (JSONException e) {
            // The partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void copyBundle(Bundle bundle, JSONObject jsonObject) throws JSONException {
        for (String key : bundle.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                Object value = bundle.get(key);
                if (null != value) {
                    jsonObject.put(key, value);
                }
            }
        }
    }

}
