package cn.telsarel.logsdk.record;

import cn.telsarel.logsdk.utils.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry, written out as a JSON object with its keys in the order they were put.
 */
public class LogRecord {
    /**
     * Puts are made in order, and nothing is removed except by putting a null String or
     * CharSequence.
     */
    private final JSONObject json = new JSONObject();

    /**
     * Every put goes through here, so a refused value is logged and dropped instead of being
     * thrown to the caller.
     */
    private void putValue(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Only NaN and infinite numbers are refused; they are left out.
            LogConfig.print(e.getMessage());
        }
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, CharSequence value) {
        // A null sequence goes on as null, which org.json takes as removing the key.
        putValue(key, value != null ? value.toString() : null);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    public void put(String key, long value) {
        putValue(key, value);
    }

    public void put(String key, boolean value) {
        putValue(key, value);
    }

    public void put(String key, float value) {
        putValue(key, value);
    }

    public void put(String key, double value) {
        putValue(key, value);
    }

    /**
     * This returns the live object, not a copy, so later puts show up in JSON already handed out.
     */
    public JSONObject toJson() {
        return json;
    }
}
