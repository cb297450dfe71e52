// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.plugin;

public interface PluginMetaInfo {
    String getTypeName();

    String getSdkVersion();

    String getIdentification();
}
