// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.data;

import android.os.Bundle;

public class PlaybackInfo {
    private final Bundle bundle;

    public PlaybackInfo() throws Exception {
        this(null);
    }

    public PlaybackInfo(Bundle args) throws Exception {
        bundle = args == null ? new Bundle() : new Bundle(args);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    /** The definition the host asks for, written under "definition"; -1 when none is asked. */
    public int getDefinition() {
        return bundle.getInt("definition", -1);
    }
}
