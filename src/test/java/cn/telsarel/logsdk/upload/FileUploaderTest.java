/*
 * Exercises FileUploader's limit on pending sends. Scheduling with nothing stored frees each slot.
 * Eleven stored files leave ten sends pending while the engine is blocked, and all eleven are
 * still sent. Scheduling still frees its slots after the store has been garbage collected.
 */
package cn.telsarel.logsdk.upload;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.youku.com.kuranplayer.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    @Test
    public void atMostTenSendsArePendingAndEmptyRunsGiveTheirSlotBack() throws Exception {
        List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        // The engine blocks on the latch, so sends pile up until countDown releases them.
        FileUploader uploader = new FileUploader(content -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            sent.add(content);
            ISenderEngine.SendResult result = new ISenderEngine.SendResult();
            result.succeeded = true;
            return result;
        });
        FileStore store = new FileStore(RuntimeEnvironment.getApplication());
        uploader.setStore(store);
        // Before any file is written, all eleven schedules must drain back to zero pending.
        for (int i = 0; i < 11; i++) {
            uploader.scheduleSend();
        }
        PlayerHost.waitFor(() -> uploader.getPendingCount() == 0);

        for (int i = 0; i < 11; i++) {
            store.write("payload " + i, false);
            uploader.scheduleSend();
        }
        // The count is ten and not eleven because the eleventh schedule finds the limit already
        // reached.
        assertEquals(10, uploader.getPendingCount());
        gate.countDown();
        // All eleven payloads are still sent, even though at most ten sends were pending at once.
        PlayerHost.waitFor(() -> sent.size() == 11);

        PlayerHost.waitFor(() -> uploader.getPendingCount() == 0);
        // Only the uploader holds this new store, and only weakly, so gc can clear it, after which
        // getStore returns null.
        uploader.setStore(new FileStore(RuntimeEnvironment.getApplication()));
        PlayerHost.waitFor(() -> {
            System.gc();
            return uploader.getStore() == null;
        });
        // Schedules made with no store must still give their slots back.
        for (int i = 0; i < 10; i++) {
            uploader.scheduleSend();
        }
        PlayerHost.waitFor(() -> uploader.getPendingCount() == 0);
    }
}
