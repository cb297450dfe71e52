/*
 * Checks that queued and immediate log events reach the log endpoint with their type fields and
 * any custom extras. It also checks that an event the server refuses is kept and goes out after a
 * later send to a server that accepts it.
 */
package cn.telsarel.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import cn.telsarel.ReplyServer;
import cn.telsarel.video.log.ExceptionMessageLog;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.youku.com.kuranplayer.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    @Test
    public void eventsReachTheLogEndpointAndFailedOnesGoOutLater() throws Exception {
        PlayerHost host = new PlayerHost(false);
        host.startSdk("key12");
        LogUploader.sendEvent(new ExceptionMessageLog("queued"));
        LogUploader.sendEventImmediately(new ExceptionMessageLog("at once"));
        JSONObject log = host.waitForLog("exception_msg", "queued");
        // Both values are set by the event class itself and are not supplied by the test.
        assertEquals("2", log.getString("ott_log_type"));
        assertEquals("101", log.getString("exception_type"));
        host.waitForLog("exception_msg", "at once");
        LogUploader.sendEvent(new ExceptionMessageLog("timed") {
            @Override
            protected void fillExtras(Bundle bundle, org.json.JSONObject data) throws JSONException {
                // An override of fillExtras can add fields to the sent data, and this long must
                // come back with the same value.
                data.put("time", 1797147661000L);
            }
        });
        assertEquals(1797147661000L, (long) host.waitForLog("exception_msg", "timed").getLong("time"));

        // Only code 100000 is success: this one is sent, retried once, and kept.
        ReplyServer refusing = new ReplyServer(200, "{\"code\":100001}");
        // Pointing this system property at the refusing server sends later events there.
        System.setProperty("telsarel.test.url", refusing.url);
        LogUploader.sendEvent(new ExceptionMessageLog("kept"));
        // Waiting for two requests covers the first send and its single retry.
        PlayerHost.waitFor(() -> refusing.received.size() == 2);
        // The pause and the main-looper idle let the failure handling finish before the url is
        // switched back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        System.setProperty("telsarel.test.url", host.backend.getBaseUrl());
        LogUploader.sendEvent(new ExceptionMessageLog("next"));
        host.waitForLog("exception_msg", "next");
        // The kept event arrives only after a later send reaches the working server, which shows
        // it was stored and not dropped.
        host.waitForLog("exception_msg", "kept");
        host.backend.stop();
    }
}
