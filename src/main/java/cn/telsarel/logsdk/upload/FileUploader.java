/*
 * Uploads stored log files one at a time in background tasks, with at most ten tasks counted as
 * pending. scheduleSend starts a task that runs uploadNext. uploadNext takes the store's next
 * file, reads its text and sends it through the engine. A success deletes the file and schedules
 * the next task, so uploads chain until the store yields nothing to send. A failed send goes to
 * the NetworkSender, whose callback deletes or persists the file, and an IOException persists the
 * file directly.
 */
package cn.telsarel.logsdk.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.telsarel.logsdk.utils.AsyncTaskExecutor;
import cn.telsarel.logsdk.utils.LogConfig;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploader extends BaseUploader {
    /**
     * Counts tasks that have been submitted but not finished. scheduleSend checks it against the
     * limit of ten, and uploadNext releases it on every path.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Held weakly, so the uploader does not keep the store alive. Once the store is collected,
     * getStore returns null and uploadNext sends nothing.
     */
    protected WeakReference<FileStore> store;
    private NetworkSender<File> sender;

    public FileUploader(ISenderEngine engine) {
        super(engine);
    }

    /**
     * Returns null when there is no store or no file. A file whose content reads as an empty
     * string is removed from the store, and the empty string is returned, which uploadNext treats
     * as nothing to send.
     */
    protected String readPayload(File file) {
        String payload = null;
        if (getStore() != null && file != null) {
            payload = getStore().readContent(file);

            if (payload != null && payload.isEmpty()) {
                getStore().remove(file);
            }
        }
        return payload;
    }

    @Override
    protected void scheduleSend() {
        if (getPendingCount() < 10) {
            // Incremented before submitting, and decremented when uploadNext ends; a rejected
            // task never runs, so its slot is given back here.
            pendingCount.getAndIncrement();
            try {
                AsyncTaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        uploadNext();
                        return null;
                    }
                });
            } catch (RejectedExecutionException e) {
                LogConfig.logException("Could not send events. Executor rejected async task.", e);
                pendingCount.getAndDecrement();
            }
        } else {
            LogConfig.debug("LogUploader", "We have already 10 pending requests, not sending anything.");
        }
    }

    public void setStore(FileStore store) {
        this.store = new WeakReference<>(store);
    }

    public void setSender(NetworkSender<File> sender) {
        this.sender = sender;
        // Outcomes of the retried sends arrive here: a success deletes the file and a failure
        // persists it.
        this.sender.setCallback(new NetworkSender.ResultCallback<File>() {
            @Override
            public void onResult(boolean success, File file) {
                if (success) {
                    getStore().remove(file);
                } else {
                    getStore().persist(file);
                }
            }
        });
    }

    protected void uploadNext() {
        if (getStore() != null) {
            File file = getStore().nextFile();
            String payload = readPayload(file);

            // When the payload is empty no send happens, and the slot is given back at once.
            if (!TextUtils.isEmpty(payload)) {
                try {
                    ISenderEngine.SendResult result = engine.send(payload);

                    if (result.succeeded) {
                        if (getStore() != null) {
                            getStore().remove(file);
                        }
                        // This runs before the finally block releases this task's slot, so the
                        // count still includes it. With nine other tasks pending, this call sees
                        // ten and schedules nothing.
                        scheduleSend();
                    } else {
                        // Hand the payload over to the retrying sender
                        if (sender != null) {
                            sender.send(payload, file);
                        }
                    }
                } catch (IOException e) {
                    if (getStore() != null) {
                        LogConfig.debug("LogUploader", "Persisting because of IOException: We're probably offline.");
                        getStore().persist(file);
                    }
                } finally {
                    pendingCount.getAndDecrement();
                }
            } else {
                pendingCount.getAndDecrement();
            }
        } else {
            pendingCount.getAndDecrement();
        }
    }

    protected FileStore getStore() {
        return store != null ? store.get() : null;
    }

    protected int getPendingCount() {
        return pendingCount.get();
    }
}
