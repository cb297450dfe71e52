/*
 * Sends a payload through an ISenderEngine in a background AsyncTask and passes success or
 * failure, with the caller's item, to the subclass's onResult. Failure is reported synchronously
 * when there is no engine or the executor rejects the task.
 */
package cn.telsarel.logsdk.upload;

import android.os.AsyncTask;

import cn.telsarel.logsdk.utils.AsyncTaskExecutor;
import cn.telsarel.logsdk.utils.LogConfig;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public abstract class RetrySender<T> {
    private ISenderEngine engine;

    public RetrySender(ISenderEngine engine) {
        this.engine = engine;
    }

    public void sendWithRetry(final String payload, final T item) {
        if (engine == null) {
            // Reported at once on the caller's thread, with no background task.
            onResult(false, item);
            return;
        }
        try {
            AsyncTaskExecutor.execute(new AsyncTask<Void, Void, ISenderEngine.SendResult>() {
                @Override
                protected ISenderEngine.SendResult doInBackground(Void... voids) {
                    ISenderEngine.SendResult result = null;
                    int retry_count = 0;
                    // retry_count starts at zero, and each failing path raises it to one, so the
                    // loop makes exactly one send attempt.
                    while (retry_count < 1) {
                        try {
                            result = engine.send(payload);
                            if (result == null) {
                                LogConfig.debug("RetryPolicy", "unknow error! retry count:" + retry_count);
                                retry_count++;
                                continue;
                            } else if (!result.succeeded) {
                                retry_count++;
                                LogConfig.debug("RetryPolicy", "retry conunt:" + retry_count);
                                continue;
                            } else {
                                LogConfig.debug("RetryPolicy", "retry upload successsed:" + retry_count);
                                break;
                            }
                        } catch (IOException e) {
                            LogConfig.error("RetryPolicy", e.getMessage());
                            retry_count++;
                        }
                    }
                    // This is null when the attempt threw an IOException or the engine returned
                    // null.
                    return result;
                }

                @Override
                protected void onPostExecute(ISenderEngine.SendResult result) {
                    // AsyncTask runs this on the main thread. A null or unsuccessful result counts
                    // as failure.
                    onResult(result != null && result.succeeded, item);
                }
            });
        } catch (RejectedExecutionException e) {
            // A rejected task never runs, so the failure is reported here on the caller's thread.
            LogConfig.print(e.getMessage());
            onResult(false, item);
        }
    }

    public abstract void onResult(boolean success, T item);
}
