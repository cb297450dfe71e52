// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.plugin;

import java.util.HashMap;
import java.util.Map;

/** Keeps what each plug-in registers, by player type, for the host to read back. */
public class OTTPlayerPluginManager {
    private static final OTTPlayerPluginManager instance = new OTTPlayerPluginManager();
    private final Map<Integer, Class> videoViews = new HashMap<>();
    private final Map<Integer, PluginMetaInfo> basicInfos = new HashMap<>();
    private final Map<Integer, PluginPlayInfoSetter> playInfoSetters = new HashMap<>();

    public static OTTPlayerPluginManager getInstance() {
        return instance;
    }

    public synchronized void registerVideoView(int type, Class viewClass) {
        videoViews.put(type, viewClass);
    }

    public synchronized void registerBasicInfo(int type, PluginMetaInfo info) {
        basicInfos.put(type, info);
    }

    public synchronized void registerPlayInfoSetter(int type, PluginPlayInfoSetter setter) {
        playInfoSetters.put(type, setter);
    }

    public synchronized Class getVideoView(int type) {
        return videoViews.get(type);
    }

    public synchronized PluginMetaInfo getBasicInfo(int type) {
        return basicInfos.get(type);
    }

    public synchronized PluginPlayInfoSetter getPlayInfoSetter(int type) {
        return playInfoSetters.get(type);
    }
}
