/*
 * Sends a payload with retries and reports the outcome, paired with its item, through a single
 * ResultCallback. When the device has no network, it reports failure at once without sending.
 * Otherwise RetrySender sends in the background, and its result is routed to the callback.
 */
package cn.telsarel.logsdk.upload;

import android.content.Context;

import cn.telsarel.sdk.net.NetStateManager;

/**
 * 带重试机制的日志网络发送方
 */
public class NetworkSender<T> {
    private ResultCallback<T> callback;
    private RetrySender<T> retrySender;
    private Context context;

    public NetworkSender(Context context, ISenderEngine engine) {
        this.context = context;
        this.retrySender = new RetrySender<T>(engine) {
            @Override
            public void onResult(boolean success, T item) {
                if (success) {
                    notifySuccess(item);
                } else {
                    notifyFailure(item);
                }
            }
        };
    }

    private void notifySuccess(T item) {
        // Outcomes are dropped while no callback is set.
        if (callback != null) {
            callback.onResult(true, item);
        }
    }

    private void notifyFailure(T item) {
        if (callback != null) {
            callback.onResult(false, item);
        }
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void send(String payload, T item) {
        if (!NetStateManager.isNetworkAvailable(context)) {
            // This failure is reported on the caller's thread before send returns.
            notifyFailure(item);
        } else {
            retrySender.sendWithRetry(payload, item);
        }
    }

    protected interface ResultCallback<T> {
        void onResult(boolean success, T item);
    }
}
