/*
 * Makes sure a device aid exists before a request goes out. While the cached aid is empty, each
 * call reads it from DeviceInfoUtils and, if it is still empty and the URL needs it, asks
 * AidLoader to request one. A missing required aid fails the request with an InterceptException.
 * intercept never returns true.
 */
package cn.telsarel.sdk.network.interceptor;

import android.os.Bundle;
import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.sdk.util.AidLoader;
import cn.telsarel.sdk.util.DeviceInfoUtils;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.Interceptor;
import cn.telsarel.sdk.network.exception.InterceptException;

public class AidInterceptor implements Interceptor{
    /**
     * Cached per interceptor instance; once non-empty it is never read from the device again.
     */
    private String aid;

    @Override
    public boolean accept(IRequestParam param, Bundle bundle) {
        return true;
    }
    @Override
    public boolean intercept(IRequestParam param, Bundle bundle) throws InterceptException {
        // get aid
        boolean aidRequired = requiresAid(param);
        if(TextUtils.isEmpty(aid) ){
            try {
                aid = DeviceInfoUtils.getDeviceId();
                if(TextUtils.isEmpty(aid) && aidRequired) {
                    // This does not set the field, so this request still fails below, and a later
                    // call tries the device id again.
                    AidLoader.getInstance(param.getContext()).requestAid(SdkEntry.getAppKey(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(aid)&&aidRequired){
            throw new InterceptException("aid get error");
        }
        return false;
    }
    private boolean requiresAid(IRequestParam param){
        String url=param.getUrl();
        if(!TextUtils.isEmpty(url)){
            if(url.contains("/sdk/getaid")) return false;
            if (url.contains("/sdk/log")) {
                Bundle bundle = param.getHeaders();
                if (bundle != null) {
                    String data = bundle.getString("data");
                    // Log uploads need an aid only when the data header is absent or empty, or
                    // contains ott_log_type "1"; for example, data {"ott_log_type":"2"} skips it.
                    if (!TextUtils.isEmpty(data) && !data.contains("\"ott_log_type\":\"1\"")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
