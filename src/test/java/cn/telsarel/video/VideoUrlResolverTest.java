/*
 * Checks how VideoUrlResolver decides a URL has expired from its Expires query value. It also
 * checks how it fetches a fresh play URL from the backend, returning null for an empty id, a
 * failed reply, or an empty new URL.
 */
package cn.telsarel.video;

import static cn.telsarel.video.VideoUrlResolver.isUrlExpired;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.telsarel.ReplyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.youku.com.kuranplayer.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlResolverTest {
    @Test
    public void expiryFollowsTheExpiresParameterInSeconds() {
        // Expires is compared in seconds, so the current time is reduced to seconds. A missing,
        // non-numeric or past value counts as expired, and only a future one does not.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(isUrlExpired(null));
        assertTrue(isUrlExpired("http://cdn.example/v.mp4"));
        assertTrue(isUrlExpired("http://cdn.example/v.mp4?Expires=soon"));
        assertTrue(isUrlExpired("http://cdn.example/v.mp4?Expires=" + (now - 10)));
        assertFalse(isUrlExpired("http://cdn.example/v.mp4?Expires=" + (now + 10)));
    }

    @Test
    public void resolvesFromTheBackendAndGivesNullForWhatCannotBeUsed() throws Exception {
        PlayerHost host = new PlayerHost(false);
        host.startSdk("key10");
        // Expires=1 has passed, so the backend is asked for a new URL. The result keeps the path
        // /a/b.mp4 on the backend base with a fresh Expires.
        String url = VideoUrlResolver.resolvePlayUrl("http://cdn.example/a/b.mp4?Expires=1", "v10");
        assertTrue(url.startsWith(host.backend.getBaseUrl() + "/a/b.mp4?Expires="));
        assertFalse(isUrlExpired(url));
        assertNull(VideoUrlResolver.resolvePlayUrlById(""));
        // Only the first call reached the backend; the empty id returned null without a request.
        assertEquals(1, host.backend.getReceived("/sdk/getnewplayurl").size());

        // The base URL now points at ReplyServer instances. A reply with this code gives null, and
        // so does one with an empty new_play_url. The second case also sends an error log of type
        // 4 to that server, which waitFor polls for.
        System.setProperty("telsarel.test.url", new ReplyServer(200, "{\"code\":100002}").url);
        assertNull(VideoUrlResolver.resolvePlayUrlById("v10"));
        ReplyServer empty = new ReplyServer(200, "{\"code\":100000,\"data\":{\"new_play_url\":\"\"}}");
        System.setProperty("telsarel.test.url", empty.url);
        assertNull(VideoUrlResolver.resolvePlayUrlById("v10"));
        PlayerHost.waitFor(() -> empty.received.toString().contains("\"exception_type\":\"4\""));
        host.backend.stop();
    }
}
