/*
 * Collects one playback's events as a log event: VideoLogger fills values and seek ranges while
 * the video plays. report then derives summary fields such as valid play duration, seek count and
 * quality. fillExtras packs everything into one string, writing the videoKeyMap values separated
 * by semicolons and putting the sdkKeyMap pairs in the extend slot.
 */
package cn.telsarel.video.log;

import android.os.Bundle;
import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.logging.LogEvent;
import cn.telsarel.sdk.util.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于记录视频播放的日志。
 */
public class VideoLog extends LogEvent {
    private final List<SeekRange> seekRanges = new ArrayList<>();
    private boolean completed;
    private boolean prepared;
    private boolean error;
    private int pauseCount = 0;

    public VideoLog() {
        super("1");
    }

    /**
     * Removes each sdkKeyMap key from the bundle and joins the present ones as name=>value with
     * commas, dropping the last comma; for example video_sid s1 and sdk_version v give
     * sid=>s1,sdk_version=>v.
     */
    private String extraToString(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        Set<String> keys = LogKeys.sdkKeyMap.keySet();
        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                Object value = bundle.get(key);
                bundle.remove(key);
                if (value != null) {
                    builder.append(LogKeys.sdkKeyMap.get(key)).append("=>").append(value).append(",");
                }
            }
        }
        if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 计算结果可能为负数，此时返回 0。
     *
     * @return 有效播放时长
     */
    private int getValidPlayDuration() {
        int validTime;
        int seekTime = 0;
        int startTime = getInt("video_start_play_time", 0);
        int videoDuration = getInt("video_duration", 0);
        // A completed play counts as watched to the end, so the full duration replaces the last
        // recorded position.
        int playTime = completed ? videoDuration : getInt("video_play_duration", 0);
        if (videoDuration > 0) {
            for (int i = 0; i < seekRanges.size(); i++) {
                // Ranges with a negative point, or a point more than a second past the duration
                // after integer division by 1000, are skipped; with a duration of 60000, an end of
                // 61999 gives 61 - 1 = 60 and is kept, while 62000 gives 62 - 1 = 61 and is
                // skipped.
                SeekRange range = seekRanges.get(i);
                // 过滤错误的快进
                if (range.start < 0
                        || range.start / 1000 - 1 > videoDuration / 1000
                        || range.end < 0
                        || range.end / 1000 - 1> videoDuration / 1000) {
                    continue;
                }
                if (i > 0) {
                    // 过滤重复时间段
                    SeekRange prevRange = seekRanges.get(i - 1);
                    if (range.start < prevRange.end) {
                        // Clipping the start to the previous end keeps overlapping time from being
                        // subtracted twice; this writes into the stored range, so a later call
                        // sees the clipped values.
                        range.start = prevRange.end;
                    }
                }
                // A forward seek from 10000 to 30000 adds 20000; a backward seek adds a negative
                // amount, which raises the result.
                seekTime += range.end - range.start;
            }
            // For example, a start of 5000, a play time of 60000 and 20000 of seeks give 35000.
            validTime = playTime - startTime - seekTime;
        } else {
            validTime = 0;
        }
        return validTime >= 0 ? validTime : 0;
    }

    private String getSeekDetail() {
        // Returning null lets report skip the seek detail field entirely.
        if (seekRanges.size() == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < seekRanges.size(); i++) {
            SeekRange range = seekRanges.get(i);
            // Each range becomes [start~end], concatenated with no separator, e.g.
            // [1000~5000][8000~3000].
            builder.append(String.format("[%d~%d]", range.start, range.end));
        }
        return builder.toString();
    }

    /**
     * @return 用于日志上报的视频分辨率类型。
     */
    private String getQualityType() {
        String quality = null;
        String videoUrl = getString("video_url", null);
        if (!TextUtils.isEmpty(videoUrl)) {
            // Checks run from highest to lowest and the first substring found wins; a url matching
            // none yields null, and report then omits qType.
            if (videoUrl.contains("mp4_1080p")) {
                quality = "1080";
            } else if (videoUrl.contains("mp4_720p")) {
                quality = "720";
            } else if (videoUrl.contains("mp4_hd")) {
                quality = "480";
            } else if (videoUrl.contains("mp4_ld")) {
                quality = "360";
            }
        }
        return quality;
    }

    public void addSeekRange(int start, int end) {
        SeekRange range = new SeekRange();
        range.start = start;
        range.end = end;
        seekRanges.add(range);
    }

    @Override
    protected void fillExtras(Bundle extras, JSONObject data) throws JSONException {
        StringBuilder logBuilder = new StringBuilder();
        Set<String> keys = LogKeys.videoKeyMap.keySet();
        Iterator<String> iterator = keys.iterator();
        String extendExtras = extraToString(extras);
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                if (TextUtils.equals(key, "video_extend")) {
                    if (!TextUtils.isEmpty(extendExtras)) {
                        logBuilder.append(extendExtras);
                    }
                } else {
                    Object value = extras.get(key);
                    extras.remove(key);
                    if (value != null) {
                        logBuilder.append(value);
                    }
                }
                if (iterator.hasNext()) logBuilder.append(";");
            }
        }
        data.put("log", logBuilder.toString());
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void countPause() {
        pauseCount++;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void report() {
        // The valid duration must be computed first because it reads video_duration in raw form,
        // which is overwritten below with the value divided by 1000 (90500 becomes 90); a second
        // call would divide it again.
        int validPlayDuration = getValidPlayDuration();
        putString("type", "krcomvideo");
        putInt("video_valid_play_duration", validPlayDuration);
        putString("video_user_seek_count", String.valueOf(seekRanges.size()));
        putString("video_user_pause_count", String.valueOf(pauseCount));
        putString("video_vf", "telsarel_ott_sdk");
        putString("video_sid", "telsarel_ott_sdk_" + sessionId);
        putString("video_appkey", SdkEntry.getAppKey());
        putString("video_user_aid", DeviceInfoUtils.getDeviceId());
        putString("video_uid", SdkEntry.getUid());
        String quality = getQualityType();
        if (!TextUtils.isEmpty(quality)) {
            putString("video_qType", quality);
        }
        int duration = getInt("video_duration", 0);
        // A completed play records the full raw duration as the play duration before the duration
        // is scaled.
        if (completed) {
            putInt("video_play_duration", duration);
        }
        putInt("video_duration", duration / 1000);

        String seekDetail = getSeekDetail();
        if (!TextUtils.isEmpty(seekDetail)) {
            putString("video_user_seek_detail", seekDetail);
        }
        // SDK 版本号
        putString("sdk_version", "1.1.1");
    }

    public boolean isError() {
        return error;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Start and end positions of one seek as passed to addSeekRange; getValidPlayDuration may move
     * start forward.
     */
    static class SeekRange {
        int start, end;
    }
}
