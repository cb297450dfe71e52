/*
 * Checks how VideoLogger and VideoLog turn a play session into the semicolon-joined "log" field of
 * an uploaded log. Records are keyed by video id and need createLog first. A stop uploads one log,
 * and uploadAll sends the rest that have something to report. The second test works on VideoLog
 * directly and reads the valid play length in slot 14 after leaving out merged and out-of-range
 * seeks.
 */
package cn.telsarel.video.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import cn.telsarel.core.entry.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.youku.com.kuranplayer.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class VideoLoggerTest {
    private static String[] slots(VideoLog log) throws Exception {
        log.report();
        // report() is called before toJson so the "log" field is built. The -1 limit keeps
        // trailing empty slots, so the slot count is exact.
        return log.toJson().getString("log").split(";", -1);
    }

    @Test
    public void aPlaySessionIsLoggedInSlotOrderAndUploaded() throws Exception {
        PlayerHost host = new PlayerHost(false);
        host.startSdk("key11");
        VideoLogger logger = VideoLogger.getInstance();
        logger.createLog("a");
        logger.recordOnPrepared("a", 60000);
        logger.recordOnStart("a", "http://cdn.example/mp4_720p/a.mp4", 60000, 2000);
        logger.recordOnSeek("a", 5000, 20000);
        logger.recordOnPause("a", 25000);
        logger.recordOnStop("a", 30000);
        // The stop uploads this log to the backend, and waitForLog polls until it arrives.
        JSONObject log = host.waitForLog("video_id", "a");
        assertEquals("1", log.getString("ott_log_type"));
        assertEquals("krcomvideo", log.getString("type"));
        String[] slots = log.getString("log").split(";", -1);
        assertEquals(19, slots.length);
        assertEquals("a", slots[2]);
        // Slot 7 holds the duration in seconds (60000 ms gives 60), slot 9 the play length up to
        // the stop at 30000, and slot 13 the start position.
        assertEquals("60", slots[7]);
        assertEquals("30000", slots[9]);
        assertEquals("not_complete", slots[11]);
        assertEquals("2000", slots[13]);
        // 13000 is the 30000 played, less the 2000 start, less the 15000 skipped by the seek from
        // 5000 to 20000.
        assertEquals("13000", slots[14]);
        // The qType of 720 matches the mp4_720p segment of the start URL.
        assertEquals("aid=>" + SdkEntry.getWeiboAid() + ",seek_count=>1,seek_detail=>[5000~20000],pause_count=>1,"
                + "vf=>telsarel_ott_sdk,sid=>telsarel_ott_sdk_" + log.getString("key") + ",qType=>720,appkey=>key11,"
                + "sdk_version=>1.1.1", slots[18]);

        // "nobody" has no createLog, so its records are dropped. "d" is created but never played,
        // so it is not sent. "b" is started only, and uploadAll sends it. "c" records an error and
        // is sent along with a type 11 exception log.
        logger.recordOnStart("nobody", "http://cdn.example/n.mp4", 60000, 0);
        logger.recordOnStop("nobody", 5000);
        logger.createLog("b");
        logger.recordOnStart("b", "http://cdn.example/b.mp4", 1000, 0);
        logger.createLog("c");
        logger.recordOnError("c", "http://cdn.example/c.mp4", "", 0, 1);
        logger.createLog("d");
        logger.uploadAll();
        host.waitForLog("video_id", "b");
        host.waitForLog("video_id", "c");
        assertTrue(host.waitForLog("exception_type", "11") != null);
        for (JSONObject sent : host.logs()) {
            assertTrue(!"nobody".equals(sent.getString("video_id")) && !"d".equals(sent.getString("video_id")));
        }
        host.backend.stop();
    }

    @Test
    public void validPlayDurationLeavesOutOverlapsAndOutOfRangeSeeks() throws Exception {
        VideoLog log = new VideoLog();
        log.putInt("video_duration", 60000);
        log.putInt("video_start_play_time", 1000);
        log.putInt("video_play_duration", 50000);
        log.addSeekRange(5000, 20000);
        log.addSeekRange(10000, 25000);
        log.addSeekRange(-1, 3000);
        log.addSeekRange(30000, 62000);
        // 29000 is 50000 of play, less the 1000 start, less 20000 for the seeks 5000~20000 and
        // 10000~25000 merged into 5000~25000. The seek from -1 and the one ending past 60000 count
        // nothing.
        assertEquals("29000", slots(log)[14]);

        VideoLog completed = new VideoLog();
        completed.putInt("video_duration", 60000);
        completed.putInt("video_play_duration", 10000);
        completed.setCompleted(true);
        // A completed log shows the full duration in both slots 9 and 14, whatever play duration
        // was put.
        String[] slots = slots(completed);
        assertEquals("60000", slots[9]);
        assertEquals("60000", slots[14]);

        VideoLog seekedPast = new VideoLog();
        seekedPast.putInt("video_duration", 60000);
        seekedPast.putInt("video_play_duration", 3000);
        seekedPast.addSeekRange(0, 50000);
        // A seek longer than the play time would give a negative length, which is reported as 0.
        assertEquals("0", slots(seekedPast)[14]);
    }
}
