package cn.telsarel.sdk.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.telsarel.play.ApiUrls;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.impl.RequestExecutor;
import cn.telsarel.sdk.network.impl.RequestParamImpl;
import cn.telsarel.sdk.network.support.RequestResult;

import org.json.JSONObject;

/**
 * Fetches the device's aid and sub from the backend and keeps them for this process.
 */
public class AidLoader {
    /**
     * There is one instance per process, created under the getInstance lock.
     */
    private static AidLoader instance;
    private final Context context;
    /**
     * Volatile because the fetch thread writes these and other threads read them.
     */
    private volatile String appKey;
    private volatile String aid;
    private volatile String sub;

    private AidLoader(Context context) {
        // The application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    public static synchronized AidLoader getInstance(Context context) {
        if (instance == null) {
            // Once the instance exists, later contexts are ignored.
            instance = new AidLoader(context);
        }
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAid() {
        return aid;
    }

    /**
     * This is the sub from the last successful fetch, or null before one.
     */
    public String getToken() {
        return sub;
    }

    /**
     * Sets the key and starts a fetch whose result is only kept; no one is called back.
     */
    public void requestAid(String appKey, boolean withCallback) {
        setAppKey(appKey);
        requestAid(null);
    }

    /**
     * Calls back on a background thread with weibo_aid_value and weibo_sub_value, or with null
     * when the fetch failed. The fetch is posted to the main looper first, so the request is built
     * after the caller's own setup on that thread, such as SdkEntry.setDebug, has run.
     */
    public void requestAid(final SdkCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new thread is used because network calls are not allowed on the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = fetchAid();
                        if (callback != null) {
                            callback.onResult(bundle);
                        }
                    }
                }, "AidLoader").start();
            }
        });
    }

    private Bundle fetchAid() {
        try {
            RequestParamImpl.Builder builder = new RequestParamImpl.Builder(context);
            builder.setUrl(ApiUrls.getAidEndpoint());
            builder.setRequestType(IRequestParam.RequestType.POST);
            RequestResult result = RequestExecutor.getInstance().execute(builder.build());
            Object value = result.getValue();
            // A null value means no reply came back, and the result is null.
            if (value != null) {
                JSONObject json = new JSONObject(value.toString());
                // Only code 100000 is success. Any other code, or none (optInt gives 0), returns
                // null and keeps the earlier aid and sub.
                if (json.optInt("code") == 100000) {
                    // A missing data or aid throws before anything is stored, so aid and sub are
                    // never half updated by this step.
                    JSONObject data = json.getJSONObject("data");
                    // The values are kept before the bundle is built, so getAid sees them even
                    // without a callback.
                    aid = data.getString("aid");
                    // A missing sub is stored as "".
                    sub = data.optString("sub");
                    Bundle bundle = new Bundle();
                    bundle.putString("weibo_aid_value", aid);
                    bundle.putString("weibo_sub_value", sub);
                    return bundle;
                }
            }
        } catch (Exception e) {
            // Every failure, whether network or parse, ends in a null result.
            Logger.error("requestAid: " + e);
        }
        return null;
    }
}
