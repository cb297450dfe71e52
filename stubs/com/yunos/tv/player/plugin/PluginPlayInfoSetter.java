// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.plugin;

import com.yunos.tv.player.data.PlaybackInfo;

import java.util.List;

public interface PluginPlayInfoSetter {
    PlaybackInfo createPlaybackInfo() throws Exception;

    void setupPreviewPlaybackInfo(PlaybackInfo playbackInfo, Object object);

    void setupVideoPlaybackInfo(PlaybackInfo playbackInfo, Object sourceInfo, Object playInfo, int type);

    void setupPlaybackInfoAfterLogin(PlaybackInfo playbackInfo, Object object, List<Object> list);
}
