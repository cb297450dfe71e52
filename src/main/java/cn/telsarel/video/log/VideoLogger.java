/*
 * Keeps one VideoLog per video id in a map so several playbacks can be logged at once. The
 * expected order is createLog, then record calls as the player starts, prepares, seeks and pauses,
 * and finally stop, completion or error, each of which removes the log and uploads it; uploadAll
 * flushes whatever is left. A log is reported only once it has been prepared or has failed. Record
 * calls for an id with no log fall back to one shared default log that is never placed in the map,
 * so its data is never uploaded.
 */
package cn.telsarel.video.log;

import android.content.Context;
import android.text.TextUtils;

import cn.telsarel.logging.LogUploader;
import cn.telsarel.logsdk.utils.DateFormatter;
import cn.telsarel.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持多个同时播放日志记录。
 */

public class VideoLogger {

    private final static VideoLog defaultLog = new VideoLog();

    private static volatile VideoLogger instance;
    private final Map<String, VideoLog> logs = new HashMap<>();

    private VideoLogger() {
    }

    /**
     * The volatile field makes a fully built instance visible to other threads, and the second
     * null check stops two threads that both passed the first check from creating two loggers.
     */
    public static VideoLogger getInstance() {
        if (instance == null) {
            synchronized (VideoLogger.class) {
                if (instance == null) {
                    instance = new VideoLogger();
                }
            }
        }
        return instance;
    }

    /**
     * 将指定视频的日志发送
     *
     * @param log 视频日志
     */
    private void sendLog(VideoLog log) {
        LogUploader.sendEvent(log);
    }

    /**
     * 根据视频ID获取日志实例。
     *
     * @param videoId 视频ID值
     */
    private VideoLog getLog(String videoId) {
        VideoLog log = logs.get(videoId);
        if (log == null) {
            Logger.warn("getLog:" + videoId + " videoLog is not exists!");
            log = defaultLog;
        }
        return log;
    }

    /**
     * 只上报和删除已存在的视频ID
     *
     * @param videoId 视频ID值
     */
    private void uploadLogById(String videoId) {
        // Same steps as uploadLog, but the event goes to sendEventImmediately instead of
        // sendEvent; uploadAll uses this path.
        Logger.debug("uploadLog: videoId = " + videoId);
        // Removing first means a second upload for the same id finds nothing and only logs a
        // warning.
        VideoLog log = logs.remove(videoId);
        if (log != null) {
            // A log that was never started or prepared and had no error is dropped rather than
            // uploaded.
            if (log.isError() || log.isPrepared()) {
                log.report();
                LogUploader.sendEventImmediately(log);
            } else {
                Logger.warn("uploadLog:" + videoId + " not a valid play,skip to upload!");
            }
        } else {
            Logger.warn("uploadLog:" + videoId + " VideoLog is not exists!");
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        LogUploader.init(context.getApplicationContext());
    }

    /**
     * 创建视频日志。
     *
     * @param videoId 视频ID值。
     */
    public void createLog(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            Logger.warn("createLog: videoId is null!");
            return;
        }
        // A duplicate create keeps the existing log and its play time rather than starting over.
        if (!logs.containsKey(videoId)) {
            Logger.debug("createLog: videoId=" + videoId);
            VideoLog log = new VideoLog();
            log.putString("video_play_time", DateFormatter.format(new Date()));
            logs.put(videoId, log);
        } else {
            Logger.warn("createLog:" + videoId + " VideoLog already exists!");
        }
    }

    /**
     * 当视频准备就绪的时候调用
     *
     * @param videoId       视频ID值
     * @param videoDuration 视频的总时间
     */
    public void recordOnPrepared(String videoId, int videoDuration) {
        Logger.debug("recordOnPrepared: videoId = " + videoId + " videoDuration = " + videoDuration);
        VideoLog log = getLog(videoId);
        log.setPrepared(true);
        // Prepare also marks the log valid for upload; the duration is stored raw and divided by
        // 1000 only in report.
        log.putInt("video_duration", videoDuration);
    }

    /**
     * @param videoId         视频ID值
     * @param currentPosition 当前播放时间
     * @param seekTo          快进时间
     */
    public void recordOnSeek(String videoId, int currentPosition, int seekTo) {
        Logger.debug("recordOnSeek:videoId" + videoId + " currentPosition=" + currentPosition + " seekTo=" + seekTo);
        // currentPosition becomes the range start and seekTo its end.
        getLog(videoId).addSeekRange(currentPosition, seekTo);
    }

    /**
     * 当视频开始播放时调用
     *
     * @param videoId         视频ID值
     * @param videoUrl        视频的URI
     * @param videoDuration   视频的总时间
     * @param currentPosition 当前播放时间
     */
    public void recordOnStart(String videoId, String videoUrl, int videoDuration, int currentPosition) {
        Logger.debug("recordOnStart: videoId = " + videoId + " videoUrl = " + videoUrl + " videoDuration = " + videoDuration + " startPosition = " + currentPosition);
        VideoLog log = getLog(videoId);
        log.setPrepared(true);
        log.putString("video_mediaid", videoId);
        log.putString("video_id", videoId);
        log.putString("video_url", videoUrl);
        log.putInt("video_duration", videoDuration);
        //只有当播放起始时间不存在才更新
        if (log.getInt("video_start_play_time", -1) == -1) {
            log.putInt("video_start_play_time", currentPosition);
        }
    }

    /**
     * 当播放出错时调用。
     *
     * @param videoId         视频ID值
     * @param videoUrl        视频的URI
     * @param oldVideoUrl     视频旧的URI
     * @param currentPosition 当前播放时间
     * @param errorCode       错误码
     */
    public void recordOnError(String videoId, String videoUrl, String oldVideoUrl, int currentPosition, int errorCode) {
        Logger.debug("recordOnError: videoId = " + videoId + " currentPosition = " + currentPosition + " errorCode = " + errorCode);
        VideoLog log = getLog(videoId);
        log.setError(true);
        log.putString("video_quit_status", "error");
        log.putInt("video_play_duration", currentPosition);
        log.putInt("video_error_code", errorCode);
        log.putString("video_id", videoId);
        log.putString("video_url", videoUrl);
        // The playback log is uploaded and removed first, then a separate VideoErrorLog is sent on
        // its own.
        uploadLog(videoId);
        LogUploader.sendEvent(new VideoErrorLog(videoId, videoUrl, oldVideoUrl, errorCode));
    }

    /**
     * 上传所有已创建的 VideoLog 并视频清空处理。
     */
    public void uploadAll() {
        // A copy of the keys is iterated because uploadLogById removes entries from the map, and
        // removing during iteration of the live key set would throw
        // ConcurrentModificationException.
        for (String videoId : new ArrayList<>(logs.keySet())) {
            uploadLogById(videoId);
        }
    }

    /**
     * 当视频播完之后调用
     *
     * @param videoId 视频ID值
     */
    public void recordOnCompletion(String videoId) {
        Logger.debug("recordOnCompletion: videoId = " + videoId);
        VideoLog log = getLog(videoId);
        // Completion makes report use the full duration as both play time and play duration,
        // ignoring the last paused position.
        log.setCompleted(true);
        log.putString("video_quit_status", "complete");
        uploadLog(videoId);
    }

    /**
     * 当视频暂停时调用
     *
     * @param videoId         视频ID值
     * @param currentPosition 当前播放时间
     */
    public void recordOnPause(String videoId, int currentPosition) {
        Logger.debug("recordOnPause: videoId = " + videoId + " currentPosition = " + currentPosition);
        VideoLog log = getLog(videoId);
        log.countPause();
        // Each pause overwrites the play duration, so the latest pause or stop position wins.
        log.putInt("video_play_duration", currentPosition);
    }

    /**
     * 只上报和删除已存在的视频ID
     *
     * @param videoId 视频ID值
     */
    public void uploadLog(String videoId) {
        Logger.debug("uploadLog: videoId = " + videoId);
        VideoLog log = logs.remove(videoId);
        if (log != null) {
            if (log.isError() || log.isPrepared()) {
                log.report();
                sendLog(log);
            } else {
                Logger.warn("uploadLog:" + videoId + " not a valid play,skip to upload!");
            }
        } else {
            Logger.warn("uploadLog:" + videoId + " VideoLog is not exists!");
        }
    }

    /**
     * 当视频停止时调用
     *
     * @param videoId         视频ID值
     * @param currentPosition 当前播放时间
     */
    public void recordOnStop(String videoId, int currentPosition) {
        Logger.debug("recordOnStop: videoId = " + videoId + " currentPosition = " + currentPosition);
        VideoLog log = getLog(videoId);
        // The stop position becomes the play time that getValidPlayDuration measures against.
        log.putInt("video_play_duration", currentPosition);
        log.putString("video_quit_status", "not_complete");
        uploadLog(videoId);
    }
}
