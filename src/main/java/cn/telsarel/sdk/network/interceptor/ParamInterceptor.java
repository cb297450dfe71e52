/*
 * Adds shared parameters and a signature to each outgoing request. For GET the query bundle is
 * extended, for POST the header bundle, and any other request type is left untouched. App key,
 * timestamp, SDK version and aid go into that bundle. Device details, app details, token and host
 * go into the form bundle. A signature computed over the first bundle is then stored in the form
 * bundle, so the common parameters must be added before signing for the sign to cover them.
 */
package cn.telsarel.sdk.network.interceptor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.logsdk.utils.AppInfo;
import cn.telsarel.play.ApiUrls;
import cn.telsarel.sdk.util.DeviceInfo;
import cn.telsarel.sdk.util.DeviceInfoUtils;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.Interceptor;
import cn.telsarel.sdk.network.exception.InterceptException;
import cn.telsarel.utils.JNIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParamInterceptor implements Interceptor{
    private String currentTimestamp(){
        // Whole seconds since the epoch, truncated: 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public boolean accept(IRequestParam param, Bundle bundle) {
        return true;
    }

    @Override
    public boolean intercept(IRequestParam param, Bundle bundle) throws InterceptException {
        Bundle params = null;
        //1.get para
        if (param.getRequestType() == IRequestParam.RequestType.GET) {
            params = param.getQueryParams();
        } else if (param.getRequestType() == IRequestParam.RequestType.POST) {
            params = param.getHeaders();
        }
        //2.add common params, header params and sign
        if (params != null) {
            Bundle body=param.getFormParams();
            addCommonParams(param.getContext(), params);
            addHeaderParams(param.getContext(), params,body);
        }
        return false;
    }

    private static String createSign(String[] keys, String[] values) {
        String sign = null;

        // Any Throwable from JNIUtils.getSign is printed and null is returned, so addSign then
        // stores no sign.
        try {
            sign = JNIUtils.getSign(keys, values, "cn.telsarel.video.sdk");
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return sign;
    }

    private void addCommonParams(Context context, Bundle params) {
        params.putString("appkey", SdkEntry.getAppKey());
        params.putString("timestamp", this.currentTimestamp());
        params.putString("sdkVersion", "1.1.1");
        // The aid is added only when known, so an empty aid is also left out of the signed set.
        String aid = DeviceInfoUtils.getDeviceId();
        if (!TextUtils.isEmpty(aid)) {
            params.putString("aid",aid);
        }
    }

    private void addHeaderParams(Context context, Bundle params,Bundle formParams) {
        addDeviceInfo(context, formParams);
        formParams.putString("appVersion", AppInfo.appVersion);

        formParams.putString("appPkg", AppInfo.appPkg);
        formParams.putString("sdkVersion", "1.1.1");
        // The device token is sent as "sub" only when it is non-empty.
        String sub=DeviceInfoUtils.getDeviceToken();
        if(!TextUtils.isEmpty(sub)){
            formParams.putString("sub",sub);
        }
        if(!TextUtils.isEmpty(ApiUrls.getHost())){
            formParams.putString("Host",ApiUrls.getHost());
        }

        addSign(params,formParams);
    }

    private void addSign(Bundle params,Bundle formParams){
        if(params!=null&&formParams!=null){
            Set<String> keySet = params.keySet();
            String sign = null;
            List<String> paramkeys = new ArrayList<String>();
            List<String> paramvalues = new ArrayList<String>();
            // Only params is signed. Every key except "data" goes in, with key and value
            // URL-encoded as UTF-8 and added at matching positions of the two lists, in the
            // bundle's own key order.
            for(String key : keySet) {
                if(!key.equals("data")){
                    String value = params.getString(key);
                    try {
                        paramkeys.add(URLEncoder.encode(key, "UTF-8"));
                        paramvalues.add(URLEncoder.encode(value, "UTF-8"));
                    } catch(UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            sign = createSign(paramkeys.toArray(new String[]{}), paramvalues.toArray(new String[]{}));
            if(!TextUtils.isEmpty(sign)){
                formParams.putString("sign",sign);
            }
        }
    }


    /**
     * Writes six DeviceInfo fields into the form bundle; none of them is part of the signed set.
     */
    private void addDeviceInfo(Context context, Bundle formParams) {
        String os = DeviceInfo.getOs();
        String androidId = DeviceInfo.getAndroidId(context);
        String cpu = DeviceInfo.getCpu();
        String model = DeviceInfo.getModel();
        String resolution = DeviceInfo.getResolution(context);
        String deviceName = DeviceInfo.getDeviceName();
        formParams.putString("os", os);
        formParams.putString("androidId",androidId);
        formParams.putString("cpu",cpu);
        formParams.putString("model",model);
        formParams.putString("resolution",resolution);
        formParams.putString("deviceName",deviceName);
    }
}
