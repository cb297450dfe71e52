/*
 * Maps the internal keys that VideoLog stores to the short names used in the uploaded log line.
 * Both maps are LinkedHashMaps, so their insertion order is the order VideoLog writes fields in,
 * and reordering or inserting entries changes the output layout.
 */
package cn.telsarel.video.log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogKeys {
    public final static Map<String, String> sdkKeyMap;
    public final static Map<String, String> videoKeyMap;

    static {
        // Entries here feed the extend section as short name=>value pairs, and keys absent from
        // the bundle are left out.
        sdkKeyMap = new LinkedHashMap<>();
        sdkKeyMap.put("video_user_aid", "aid");
        sdkKeyMap.put("video_user_seek_count", "seek_count");
        sdkKeyMap.put("video_user_seek_detail", "seek_detail");
        sdkKeyMap.put("video_user_pause_count", "pause_count");
        sdkKeyMap.put("video_vf", "vf");
        sdkKeyMap.put("video_sid", "sid");
        sdkKeyMap.put("video_qType", "qType");
        sdkKeyMap.put("video_appkey", "appkey");
        sdkKeyMap.put("sdk_version", "sdk_version");
    }

    static {
        // Each entry is one positional slot of the semicolon-separated log and only the values are
        // written, so a reader finds a field by its place; video_extend, kept last, is filled with
        // the extend section.
        videoKeyMap = new LinkedHashMap<>();
        videoKeyMap.put("video_play_time", "play_time");
        videoKeyMap.put("video_uid", "uid");
        videoKeyMap.put("video_mediaid", "object_id");
        videoKeyMap.put("video_mid", "mid");
        videoKeyMap.put("video_mid_uid", "mid_uid");
        videoKeyMap.put("video_rootmid", "rootmid");
        videoKeyMap.put("video_rootuid", "rootuid");
        videoKeyMap.put("video_duration", "duration");
        videoKeyMap.put("video_is_autoplay", "isautoplay");
        videoKeyMap.put("video_play_duration", "playduration");
        videoKeyMap.put("video_firstframe_status", "firstframe_status");
        videoKeyMap.put("video_quit_status", "quit_status");
        videoKeyMap.put("video_first_frame_time", "first_frame_time");
        videoKeyMap.put("video_start_play_time", "startplay_time");
        videoKeyMap.put("video_valid_play_duration", "valid_play_duration");
        videoKeyMap.put("video_download_size", "download_size");
        videoKeyMap.put("video_bitrate", "bitrate");
        videoKeyMap.put("video_encode_mode", "encode_mode");
        videoKeyMap.put("video_extend", "extend");
    }
}
