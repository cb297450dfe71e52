/*
 * Drives the registered type 14 view the way the host player does, through PlayerHost. Each test
 * builds a fresh host and view and waits for the SDK's init report. play sets a PlaybackInfo and
 * waits until the view is playing. The tests cover stream choice from kuran_video_detail, fetching
 * and renewing URLs through /sdk/getnewplayurl, definition switches, player controls, and error
 * reporting. Each backend is stopped after its test.
 */
package sdk.youku.com.kuranplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.player.media.model.IVideoView;

import cn.telsarel.backend.BackendStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class YouKuKuRanPlayerTest {
    /**
     * Expires is far in the future so these URLs are never treated as expired and never fetched
     * again.
     */
    static final String URL_720 = "http://cdn.example/mp4_720p/v.mp4?Expires=9999999999";
    static final String URL_1080 = "http://cdn.example/mp4_1080p/v.mp4?Expires=9999999999";
    static final String DETAIL = "{\"stream_list\":[{\"definition\":\"720p\",\"play_url\":\"" + URL_720
            + "\"},{\"definition\":\"1080p\",\"play_url\":\"" + URL_1080 + "\"}]}";
    private PlayerHost host;
    private IVideoView view;

    private void start() throws Exception {
        host = new PlayerHost(false);
        view = host.createView();
        host.waitForInit();
    }

    private void play(String id, String url, String detail, Integer definition) throws Exception {
        view.setVideoInfo(host.playbackInfo(id, url, detail, definition));
        // Running the looper once lets posted work start before the wait for playback.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerHost.waitFor(view::isPlaying);
    }

    /**
     * Fails unless exactly one play URL request reached the backend.
     */
    private BackendStandIn.Received onlyUrlRequest() {
        List<BackendStandIn.Received> requests = host.backend.getReceived("/sdk/getnewplayurl");
        assertEquals(1, requests.size());
        return requests.get(0);
    }

    @After
    public void stopBackend() {
        if (host != null) {
            host.backend.stop();
        }
    }

    @Test
    public void playsTheRequestedStreamOfAUrlAndLogsIt() throws Exception {
        start();
        // Definition 2 picks the 720p stream from the detail instead of the given URL, so no
        // backend request is made. The exact event list fails on any extra callback.
        play("v2", "http://cdn.example/v.mp4?Expires=9999999999", DETAIL, 2);
        assertEquals(URL_720, view.getCurrentPlayUrl());
        assertEquals(Arrays.asList("onVideoInfoReady", "onVideoStop", "onPrepared"), host.events);
        assertTrue(host.backend.getReceived("/sdk/getnewplayurl").isEmpty());
        view.stopPlayback();
        // Stopping uploads the play log, which carries the URL that was actually played.
        assertEquals(URL_720, host.waitForLog("video_id", "v2").getString("video_url"));
    }

    @Test
    public void playsByIdWithTheUrlFromTheBackend() throws Exception {
        start();
        play("v3", null, null, null);
        BackendStandIn.Received request = onlyUrlRequest();
        // A request by id only carries video_id and a sign, with no old_play_url.
        assertEquals("v3", request.params.get("video_id"));
        assertFalse(request.params.containsKey("old_play_url"));
        assertEquals(32, request.params.get("sign").length());
        assertTrue(view.getCurrentPlayUrl().startsWith(host.backend.getBaseUrl() + "/video/v3.mp4?Expires="));

        // A url that arrives after another item was set is not played for that one.
        view.setVideoInfo(host.playbackInfo("v9", null, null, null));
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        play("v10", URL_720, null, null);
        assertEquals(URL_720, view.getCurrentPlayUrl());
    }

    @Test
    public void renewsAnExpiredUrlBeforePlaying() throws Exception {
        start();
        // Expires=1000 has passed, so the URL is renewed and sent as old_play_url. The new URL
        // keeps the path /old/v4.mp4.
        String expired = "http://cdn.example/old/v4.mp4?Expires=1000";
        play("v4", expired, null, null);
        assertEquals(expired, onlyUrlRequest().params.get("old_play_url"));
        assertTrue(view.getCurrentPlayUrl().startsWith(host.backend.getBaseUrl() + "/old/v4.mp4?Expires="));
    }

    @Test
    public void setDefinitionReopensThatStreamAtThePositionAndReportsIt() throws Exception {
        start();
        play("v5", null, DETAIL, 2);
        // Switches to the 1080p stream at 10000 ms and keeps playing.
        view.setDefinition(3, 10000);
        host.waitForEvent("onDefinitionChange 3");
        assertEquals(URL_1080, view.getCurrentPlayUrl());
        assertEquals(10000, view.getCurrentPosition());
        assertTrue(view.isPlaying());

        play("v8", URL_720, null, null);
        // The next item starts at 0, so a position from an earlier definition switch is not
        // carried over.
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void controlsDriveTheMediaPlayerAndTellTheHost() throws Exception {
        start();
        // A 1000 ms preparation delay means the seek arrives before the player is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(PlayerHost.DURATION, 1000));
        view.setVideoInfo(host.playbackInfo("v6", URL_720, null, null));
        PlayerHost.waitFor(() -> view.getMediaPlayer() != null);
        view.seekTo(15000);
        // The player is not playing until the looper has run past the delay. Once prepared, it
        // starts at the position asked for before preparation.
        assertFalse(view.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(view.isPlaying());
        assertEquals(15000, view.getCurrentPosition());
        assertEquals(PlayerHost.DURATION, view.getDuration());

        view.pause();
        assertFalse(view.isPlaying());
        view.start();
        assertTrue(view.isPlaying());
        assertTrue(host.events.contains("onVideoStart"));
        view.setVolume(0.5f);
        assertEquals(0.5f, shadowOf((MediaPlayer) view.getMediaPlayer()).getLeftVolume(), 0);

        SurfaceView surface = (SurfaceView) view.getSurfaceView();
        // Destroying the surface releases the player, resets the position to 0, and sends
        // onVideoStop last.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertNull(view.getMediaPlayer());
        assertEquals(0, view.getCurrentPosition());
        assertEquals("onVideoStop", host.events.get(host.events.size() - 1));
    }

    @Test
    public void errorsReachTheHost() throws Exception {
        start();
        view.setVideoInfo("not a playback info");
        // Both data errors are reported at once, so they are the first two events. The
        // DNA_UPS_ERROR with the same message comes later, which is why it is waited for.
        assertEquals("onError DATA_ERROR 400 no vid", host.events.get(0));
        view.setVideoInfo(host.playbackInfo(null, null, null, null));
        assertEquals("onError DATA_ERROR 400 invalid vid", host.events.get(1));
        host.waitForEvent("onError DNA_UPS_ERROR 400 invalid vid");

        play("v7", URL_720, null, null);
        // Robolectric's what=1, extra=2 reaches the host with the code mapped to 110000001 and
        // extra as the message. It also sends a type 11 log holding the raw what.
        shadowOf((MediaPlayer) view.getMediaPlayer()).invokeErrorListener(1, 2);
        assertTrue(host.events.contains("onError SYSTEM_PLAYER_ERROR 110000001 2"));
        assertEquals(1, (int) host.waitForLog("exception_type", "11").getInteger("video_play_error_code"));
    }

    @Test
    public void systemPlayerErrorsMapIntoTheSdkRange() {
        // 0 maps to 110000000 and 1 to 110000001, while -38 maps to 111000038: a negative code's
        // magnitude is added to 111000000.
        assertEquals(110000000, YouKuKuRanPlayer.toSdkErrorCode(0));
        assertEquals(111000038, YouKuKuRanPlayer.toSdkErrorCode(-38));
    }

    @Test
    public void definitionsMapFromLabelsAndFallBackToTheFirst() {
        KuRanVideoDetail detail = JSON.parseObject("{\"stream_list\":[{\"definition\":\"480P\",\"play_url\":\"a\"},"
                + "{\"definition\":\"1080p\",\"play_url\":\"b\"},{\"definition\":\"360p\",\"play_url\":\"c\"},"
                + "{\"definition\":\"4k\",\"play_url\":\"d\"}]}", KuRanVideoDetail.class);
        KuRanVideoInfo info = new KuRanVideoInfo(detail);
        // Labels map to numbers: 3 gives the 1080p entry and 0 the 360p one. With no 720p entry, 2
        // gives the 4k one, and 1 gives an entry whose definition is 1.
        assertEquals("b", info.getDefinition("default", 3).getUrl());
        assertEquals("c", info.getDefinition("default", 0).getUrl());
        assertEquals("d", info.getDefinition("default", 2).getUrl());
        assertEquals(1, info.getDefinition("default", 1).definition);
        // A number that matches no entry falls back to the first entry, and a null detail gives
        // null.
        assertEquals("a", info.getDefinition("default", 5).getUrl());
        assertNull(new KuRanVideoInfo(null).getDefinition("default", 2));
    }
}
