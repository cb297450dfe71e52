/*
 * Exception log of a fixed type describing a playback failure: video id, current and previous
 * urls, and error code.
 */
package cn.telsarel.video.log;

public class VideoErrorLog extends ExceptionTypeLog {
    public VideoErrorLog(String videoId, String videoUrl, String videoOldUrl, int errorCode) {
        super("11");
        putString("video_id", videoId);
        putString("video_play_url", videoUrl);
        putString("video_old_play_url", videoOldUrl);
        putInt("video_play_error_code", errorCode);
    }
}
