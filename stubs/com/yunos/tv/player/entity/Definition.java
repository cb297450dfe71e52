// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.entity;

public class Definition {
    public int definition;

    public String getUrl() {
        return null;
    }
}
