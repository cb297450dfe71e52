/*
 * Checks the small SDK utilities under Robolectric: the MD5 hex digest, request signing, the empty
 * device id and token seen here, and the user-agent layout built from Build fields.
 */
package cn.telsarel.sdk.util;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import cn.telsarel.utils.JNIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    @Test
    public void utilities() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // getSign sorts the keys and joins the pairs with "&" before appending the last argument
        // and hashing. Keys b, a with values 2, 1 give "a=1&b=2pkg".
        assertEquals(Md5Utils.md5("a=1&b=2pkg"), JNIUtils.getSign(new String[]{"b", "a"}, new String[]{"2", "1"}, "pkg"));
        assertEquals("", DeviceInfoUtils.getDeviceId());
        assertEquals("", DeviceInfoUtils.getDeviceToken());
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL + "__weibosdk__0041005000__android__android" + Build.VERSION.RELEASE,
                DeviceInfoUtils.buildUserAgent(RuntimeEnvironment.getApplication()));
    }
}
