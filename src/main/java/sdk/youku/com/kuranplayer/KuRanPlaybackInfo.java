package sdk.youku.com.kuranplayer;

import android.os.Bundle;

import com.yunos.tv.player.data.PlaybackInfo;

/**
 * KuRan Play param
 */
public class KuRanPlaybackInfo extends PlaybackInfo {

    public static final String KEY_KR_VIDEO_OLD_URL = "kr_video_old_url";

    /**
     * Wraps a playback Bundle; both constructors may throw whatever the base class throws.
     */
    public KuRanPlaybackInfo(Bundle args) throws Exception {
        super(args);
    }

    public KuRanPlaybackInfo() throws Exception {
        super();
    }

    public String getVideoId() {
        // Every getter falls back to "", so a missing value reads as empty.
        return getString("filed_id", "");
    }

    public String getVideoUrl() {
        return getString("uri", "");
    }

    public String getVideoOldUrl() {
        return getString(KEY_KR_VIDEO_OLD_URL, "");
    }
}
