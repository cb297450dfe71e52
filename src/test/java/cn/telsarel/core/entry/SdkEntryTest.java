/*
 * Checks that starting the SDK fetches the aid once and exposes it as the device id and token. It
 * also checks that a single init report is sent whose headers, sign and semicolon-separated data
 * header all carry those values.
 */
package cn.telsarel.core.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telsarel.backend.BackendStandIn;
import cn.telsarel.play.ApiUrls;
import cn.telsarel.sdk.util.DeviceInfoUtils;
import cn.telsarel.sdk.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.youku.com.kuranplayer.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    @Test
    public void initGetsTheAidThenSendsOneSignedInitReport() throws Exception {
        PlayerHost host = new PlayerHost(false);
        host.startSdk("key8");
        String aid = SdkEntry.getWeiboAid();
        // The aid from the backend is expected to be 32 characters long.
        assertEquals(32, aid.length());
        assertEquals(aid, DeviceInfoUtils.getDeviceId());
        assertEquals(SdkEntry.getWeiboSubValue(), DeviceInfoUtils.getDeviceToken());
        // Exactly one request to each endpoint shows that neither the aid fetch nor the init
        // report is repeated.
        assertEquals(1, host.backend.getReceived("/sdk/getaid").size());
        assertEquals(1, host.backend.getReceived("/sdk/init").size());

        BackendStandIn.Received init = host.backend.getReceived("/sdk/init").get(0);
        assertEquals("key8", init.headers.get("appkey"));
        assertEquals(aid, init.headers.get("aid"));
        assertEquals("1.1.1", init.headers.get("sdkversion"));
        String timestamp = init.headers.get("timestamp");
        // The timestamp is in seconds, and a 60-second window allows for the clock reads on either
        // side.
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);
        // The sign is the MD5 of the pairs sorted by key, joined as k=v with &, with a fixed
        // package text appended, as JNIUtils.getSign builds it. The host app's own package goes
        // into appPkg.
        assertEquals(Md5Utils.md5("aid=" + aid + "&appkey=key8&sdkVersion=1.1.1&timestamp=" + timestamp + "cn.telsarel.video.sdk"),
                init.params.get("sign"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), init.params.get("appPkg"));

        // The -1 limit keeps trailing empty fields, so the count of 15 holds even when the last
        // fields are blank.
        String[] fields = init.headers.get("data").split(";", -1);
        assertEquals(15, fields.length);
        assertTrue(fields[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(aid, fields[2]);
        assertEquals(SdkEntry.getWeiboSubValue(), fields[3]);
        assertEquals("key8", fields[4]);
        assertEquals("1.1.1", fields[7]);

        // With debug off, the init endpoint is expected to resolve to the non-debug url.
        SdkEntry.setDebug(false);
        assertEquals("https://api.partner.example/sdk/init", ApiUrls.getInitEndpoint());
        host.backend.stop();
    }
}
