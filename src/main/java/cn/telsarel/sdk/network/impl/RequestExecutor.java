/*
 * Runs requests through a process-wide singleton. Interceptors from the shared registry run first,
 * then the request's own interceptors, and all of them fill one Bundle. That Bundle is merged into
 * both the headers and the query parameters before RequestCall sends the request. Bodies that fail
 * the JSON code check, and transport or HTTP failures, are reported through LogUploader as
 * RequestErrorLog events, except for URLs containing /sdk/log.
 */
package cn.telsarel.sdk.network.impl;

import android.os.Bundle;

import cn.telsarel.logging.LogUploader;
import cn.telsarel.sdk.net.NetStateManager;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.Interceptor;
import cn.telsarel.sdk.network.RequestHandler;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.exception.SdkException;
import cn.telsarel.sdk.network.interceptor.InterceptorRegistry;
import cn.telsarel.sdk.network.support.RequestResult;
import cn.telsarel.sdk.network.support.UriUtils;
import cn.telsarel.sdk.util.Logger;
import cn.telsarel.video.log.RequestErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor implements RequestHandler {
    /**
     * Created by the first getInstance call and then reused for every later call.
     */
    private static RequestHandler instance = null;
    private ExecutorService threadPool;
    private RequestExecutor() {
        // Obtains the registry singleton at construction, before any request reads interceptors
        // from it.
        InterceptorRegistry.getInstance();
        threadPool = Executors.newFixedThreadPool(10);
    }

    /**
     * Lazy initialisation, synchronized so that concurrent first calls share one executor.
     */
    public static synchronized RequestHandler getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();

        }
        return instance;
    }

    /**
     * A body passes only when it parses as a JSON object whose code field equals 100000; anything
     * else is reported with category "1" and leaves the result untouched. For example,
     * {"code":100001} logs "response data error", and a plain-text body logs the JSONException
     * text. URLs containing /sdk/log are neither checked nor reported.
     */
    private void checkResponse(IRequestParam iRequestParam, String response) {
        String url = iRequestParam.getUrl();
        if (!url.contains("/sdk/log")) {
            try {
                JSONObject json = new JSONObject(response);
                if (!(json.has("code") && json.optInt("code") == 100000)) {
                    // The logged URL carries the query parameters, including any entries that
                    // interceptors merged in.
                    LogUploader.sendEvent(new RequestErrorLog(UriUtils.appendParams(iRequestParam.getUrl(), iRequestParam.getQueryParams()), "1", "response data error", response));
                }
            } catch (JSONException e) {
                LogUploader.sendEvent(new RequestErrorLog(UriUtils.appendParams(iRequestParam.getUrl(), iRequestParam.getQueryParams()), "1", e.toString(), response));
                e.printStackTrace();
            }
        }
    }



    @Override
    public RequestResult execute(IRequestParam iRequestParam)
            throws RequestException {
        RequestResult result = new RequestResult();
        if (!NetStateManager.isNetworkAvailable(iRequestParam.getContext())) {
            result.setError(new SdkException("网络连接错误，请检查网络状态"));
        }
        // One Bundle collects the output of every interceptor, global and per-request, and its
        // keys later land in both the headers and the query parameters.
        Bundle bundle = new Bundle();
        try {
            // Registry iteration follows HashMap order, which is unspecified, so global
            // interceptors cannot rely on running in any particular order; null entries are
            // skipped.
            HashMap<String, Interceptor> interceptors = InterceptorRegistry.getInstance().getInterceptors();
            for (String key : interceptors.keySet()) {
                Interceptor interceptor = interceptors.get(key);
                if (interceptor != null) {
                    boolean matches = interceptor.accept(iRequestParam, bundle);
                    if (matches) {
                        interceptor.intercept(iRequestParam, bundle);
                    }
                }
            }
            // Every key an interceptor wrote goes into both the headers and the query string,
            // overwriting any value already stored under that key.
            iRequestParam.getHeaders().putAll(bundle);
            iRequestParam.getQueryParams().putAll(bundle);
        } catch (Exception e) {
            // If a global interceptor throws, the call ends here: the error is stored in the
            // result and nothing is sent.
            result.setError(e);
            return result;
        }
        try {
            // Per-request interceptors see the same Bundle, which already holds the global
            // entries. Their failures are only printed, so the request is still sent.
            ArrayList<Interceptor> interceptorList = iRequestParam.getInterceptors();
            if (interceptorList != null && interceptorList.size() > 0) {
                for (Interceptor interceptor : interceptorList) {
                    boolean matches = interceptor.accept(iRequestParam, bundle);
                    if (matches) {
                        interceptor.intercept(iRequestParam, bundle);
                    }
                }
                // Merges the whole Bundle again, so global entries are rewritten together with the
                // per-request ones.
                iRequestParam.getHeaders().putAll(bundle);
                iRequestParam.getQueryParams().putAll(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sends on the calling thread. The body is checked for logging only and is stored as
            // the result value even when the check fails.
            String res = String.valueOf(RequestCall.create(iRequestParam).execute().getBody());
            checkResponse(iRequestParam, res);
            result.setValue(res);
            Logger.info("Result:" + result.getValue());
        } catch (RequestException e) {
            // When getHttpCode returns -1, the event is tagged "3" and carries no status. Any
            // other code is tagged "2" and stored as http_code, so a 500 gives http_code=500.
            if (!iRequestParam.getUrl().contains("/sdk/log")) {
                int httpCode = e.getHttpCode();

                RequestErrorLog event;
                if (httpCode == -1) {
                    event = new RequestErrorLog(UriUtils.appendParams(iRequestParam.getUrl(), iRequestParam.getQueryParams()), "3", e.toString(), null);
                } else {
                    event = new RequestErrorLog(UriUtils.appendParams(iRequestParam.getUrl(), iRequestParam.getQueryParams()), "2", e.toString(), null);
                    event.putInt("http_code", httpCode);
                }
                LogUploader.sendEvent(event);
            }
            Logger.error("RequestException:" + e.toString());
            // The rethrown exception carries only the original's toString text as its message.
            throw new RequestException(e.toString());
        }

        return result;
    }
}
