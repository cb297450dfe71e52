package cn.telsarel.sdk.network;

import android.os.Bundle;

import cn.telsarel.sdk.network.exception.InterceptException;

/**
 * Runs before a request is sent; intercept is called only when accept returns true. Entries put
 * into the bundle are copied into the request's headers and query params.
 */
public interface Interceptor {
    /**
     * This only decides whether intercept runs. Stopping the request is done by throwing from
     * intercept.
     */
    boolean accept(IRequestParam param, Bundle bundle);

    boolean intercept(IRequestParam param, Bundle bundle) throws InterceptException;
}
