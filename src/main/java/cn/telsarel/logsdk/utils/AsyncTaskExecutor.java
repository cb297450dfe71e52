package cn.telsarel.logsdk.utils;

import android.os.AsyncTask;

public class AsyncTaskExecutor {
    /**
     * Runs the task on the shared thread pool, so tasks run side by side.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        // execute() would put tasks on the serial executor, one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
