package sdk.youku.com.kuranplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.tv.player.media.model.IVideoView;

import cn.telsarel.backend.BackendStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays one video as the host TV player would, from the system properties video.id,
 * video.url, video.detail (the kuran_video_detail JSON) and video.definition, and prints each
 * host callback and what the backend stand-in received. Run it with
 * mvn -q test -Dtest=PlayerHostExample -Dvideo.id=...
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHostExample {
    @Test
    public void play() throws Exception {
        PlayerHost host = new PlayerHost(true);
        IVideoView view = host.createView();
        host.waitForInit();
        // An unset video.definition gives null, which leaves the definition out of the info.
        String definition = System.getProperty("video.definition");
        view.setVideoInfo(host.playbackInfo(System.getProperty("video.id"), System.getProperty("video.url"),
                System.getProperty("video.detail"), definition == null ? null : Integer.valueOf(definition)));
        // Stops waiting on an error as well as on playback, so a bad input ends after its
        // callbacks are printed.
        host.waitFor(() -> view.isPlaying() || host.events.toString().contains("onError"));
        if (view.isPlaying()) {
            System.out.println("playing " + view.getCurrentPlayUrl());
            // Advances the looper clock, so the player's position moves without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            view.pause();
            System.out.println("paused at " + view.getCurrentPosition() + " ms");
            view.start();
            view.seekTo(20000);
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            System.out.println("after seek: " + view.getCurrentPosition() + " ms, playing " + view.isPlaying());
            view.stopPlayback();
            // Stopping sends the play log. It is waited for so that it shows in the listing below.
            host.waitFor(() -> !host.backend.getReceived("/sdk/log").isEmpty());
        }
        for (String path : new String[]{"/sdk/getaid", "/sdk/init", "/sdk/getnewplayurl", "/sdk/log"}) {
            for (BackendStandIn.Received request : host.backend.getReceived(path)) {
                System.out.println("backend received: " + request);
            }
        }
        host.backend.stop();
    }
}
