/*
 * Binds the KuRan plug-in's init service under Robolectric and checks, through the shared plug-in
 * manager, that type 14 gets the KuRan view, name and playback info, and that a second bind leaves
 * an overwritten view in place.
 */
package sdk.youku.com.kuranplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.yunos.tv.player.plugin.OTTPlayerPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.youku.com.kuranplayer.KuRanPlaybackInfo;
import sdk.youku.com.kuranplayer.PlayerHost;
import sdk.youku.com.kuranplayer.YouKuKuRanPlayer;

@RunWith(RobolectricTestRunner.class)
public class KuRanPlayerInitServiceTest {
    /**
     * Each call builds and creates a new service instance before binding it, so the test binds two
     * separate services.
     */
    private static void bind() {
        Robolectric.buildService(KuRanPlayerInitService.class).create().get().onBind(new Intent());
    }

    @Test
    public void bindingRegistersTheKuRanPlayerOnce() throws Exception {
        OTTPlayerPluginManager manager = OTTPlayerPluginManager.getInstance();
        bind();
        PlayerHost.waitFor(() -> manager.getPlayInfoSetter(14) != null);
        assertEquals(YouKuKuRanPlayer.class, manager.getVideoView(14));
        assertEquals("KuRanPlayer", manager.getBasicInfo(14).getTypeName());
        assertTrue(manager.getPlayInfoSetter(14).createPlaybackInfo() instanceof KuRanPlaybackInfo);

        Thread.sleep(200);
        // Overwrites the view for type 14, so the assert below fails if the second bind registers
        // the KuRan view again.
        manager.registerVideoView(14, View.class);
        bind();
        Thread.sleep(200);
        assertEquals(View.class, manager.getVideoView(14));
    }
}
