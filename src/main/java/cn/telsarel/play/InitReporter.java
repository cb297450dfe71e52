/*
 * Sends the SDK init report: builds a semicolon-separated string of time, channel, device, app and
 * network fields, posts it in a "data" header to the init endpoint, and reports whether the reply
 * carried code 100000. Parsing failures are uploaded as RequestErrorLog events through LogUploader
 * before the exception is rethrown.
 */
package cn.telsarel.play;

import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.logging.LogUploader;
import cn.telsarel.logsdk.utils.AppInfo;
import cn.telsarel.logsdk.utils.DateFormatter;
import cn.telsarel.model.ApiResponse;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.impl.RequestExecutor;
import cn.telsarel.sdk.network.impl.RequestParamImpl;
import cn.telsarel.sdk.network.support.RequestResult;
import cn.telsarel.sdk.network.support.UriUtils;
import cn.telsarel.sdk.util.ChannelInfo;
import cn.telsarel.sdk.util.DeviceInfo;
import cn.telsarel.sdk.util.DeviceInfoUtils;
import cn.telsarel.video.log.RequestErrorLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK initialization reporter
 */
public class InitReporter {
    /**
     * Returns an ApiResponse holding code and data only when the reply's code field is 100000; any
     * other code, a null RequestResult or a null value gives null without logging anything.
     */
    private static ApiResponse requestAndParse(RequestParamImpl.Builder builder) throws RequestException, JSONException {

        ApiResponse httpResult = null;
        IRequestParam param = builder.build();
        RequestResult requestResult = RequestExecutor.getInstance().execute(param);

        if (null != requestResult) {
            Object value = requestResult.getValue();
            if (null != value) {
                String result = value.toString();
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (100000 == code) {
                            httpResult = new ApiResponse();
                            String data = jsonObject.optString("data");
                            httpResult.setCode(code);
                            httpResult.setData(data);
                        }
                    } catch (JSONException ex) {
                        // The logged URL includes the query parameters, and the raw response text
                        // is attached so the bad payload can be inspected.
                        String requestUrl = UriUtils.appendParams(param.getUrl(), param.getQueryParams());
                        String errorType = "4";
                        String errorMessage = ex.toString();
                        LogUploader.sendEvent(new RequestErrorLog(requestUrl, errorType, errorMessage, result));
                        // Rethrown after logging, so sendInit's caller sees the JSONException
                        // rather than a false return.
                        throw ex;
                    }
                } else {
                    String requestUrl = UriUtils.appendParams(param.getUrl(), param.getQueryParams());
                    String errorType = "4";
                    String errorMessage = "response is null";
                    LogUploader.sendEvent(new RequestErrorLog(requestUrl, errorType, errorMessage, null));
                }
            }
        }
        return httpResult;
    }

    /**
     * A null or empty value leaves its slot blank but the separator is still written, keeping
     * later fields at their positions; for example values "a", null, "c" with last set only on "c"
     * give "a;;c".
     */
    private static void appendField(StringBuilder result, String value, boolean last) {
        if (!TextUtils.isEmpty(value)) {
            result.append(value);
        }
        if (!last) {
            result.append(";");
        }
    }

    /**
     * Returns true only when requestAndParse built an ApiResponse; a non-matching code gives
     * false, while request and JSON failures propagate as exceptions.
     */
    public static boolean sendInit() throws RequestException, JSONException {

        RequestParamImpl.Builder requestBuilder = new RequestParamImpl.Builder(SdkEntry.getContext());
        requestBuilder.addHeader("data", buildInitParams());
        requestBuilder.setUrl(ApiUrls.getInitEndpoint());
        requestBuilder.setRequestType(IRequestParam.RequestType.POST);

        ApiResponse apiResponse = requestAndParse(requestBuilder);
        return null != apiResponse;
    }

    private static String getOptionalId() {
        return null;
    }

    /**
     * Fields are identified only by position: fifteen slots joined by fourteen semicolons, so
     * inserting, removing or reordering an appendField call shifts every later field.
     */
    private static String buildInitParams() {
        String deviceId = DeviceInfoUtils.getDeviceId();
        String deviceToken = DeviceInfoUtils.getDeviceToken();
        String platformId = SdkEntry.getAppKey();

        String appId = AppInfo.appId;
        String appVersionCode = AppInfo.appVersionCode;
        String screenHeight = DeviceInfo.getScreenHeight(SdkEntry.getContext());
        String screenWidth = DeviceInfo.getScreenWidth();
        String ip = DeviceInfo.getIp();
        String networkType = DeviceInfo.getNetworkType();
        String imsi = DeviceInfo.getImsi(SdkEntry.getContext());
        // aid is always null and getOptionalId returns null, so the last two slots are empty and
        // the string ends with the imsi followed by ";;".
        String aid = null;
        String optionalId = getOptionalId();

        StringBuilder initParams = new StringBuilder();
        appendField(initParams, DateFormatter.format(new Date()), false);
        // channel
        appendField(initParams, ChannelInfo.getChannel(SdkEntry.getContext()), false);
        appendField(initParams, deviceId, false);
        appendField(initParams, deviceToken, false);
        appendField(initParams, platformId, false);
        appendField(initParams, appId, false);
        appendField(initParams, appVersionCode, false);
        // A fixed literal occupies this slot rather than a computed value.
        appendField(initParams, "1.1.1", false);
        appendField(initParams, screenHeight, false);
        appendField(initParams, screenWidth, false);
        appendField(initParams, ip, false);
        appendField(initParams, networkType, false);
        appendField(initParams, imsi, false);
        appendField(initParams, aid, false);
        // Only the final field passes true, so no trailing separator follows it.
        appendField(initParams, optionalId, true);
        return initParams.toString();
    }


}
