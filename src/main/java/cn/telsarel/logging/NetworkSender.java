/*
 * Implements the upload engine's send step: posts one log payload to the log endpoint and reports
 * whether the server accepted it. The payload travels in a "data" request header, and the reply's
 * JSON code field decides the outcome.
 */
package cn.telsarel.logging;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.logsdk.upload.ISenderEngine;
import cn.telsarel.play.ApiUrls;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.impl.RequestExecutor;
import cn.telsarel.sdk.network.impl.RequestParamImpl;
import cn.telsarel.sdk.network.support.RequestResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends log content to the log endpoint.
 */
public class NetworkSender implements ISenderEngine {

    /**
     * Transport failures and unparsable replies surface as IOException; a missing reply, a missing
     * value or any code other than 100000 returns a result with succeeded false.
     */
    @Override
    public SendResult send(String content) throws IOException {

        RequestParamImpl.Builder builder = new RequestParamImpl.Builder(SdkEntry.getContext());
        builder.setUrl(ApiUrls.getLogEndpoint());
        builder.setRequestType(IRequestParam.RequestType.POST);
        // The content goes in a header, not in the request body.
        builder.addHeader("data", content);

        RequestResult requestResult = null;
        try {
            requestResult = RequestExecutor.getInstance().execute(builder.build());
        } catch (RequestException e) {
            throw new IOException(e);
        }

        String result = null;
        if (null != requestResult) {
            Object value = requestResult.getValue();
            if (null != value) {
                result = value.toString();
            }
        }
        try {
            if (null != result) {
                // optInt yields 0 when code is absent or not numeric, which counts as failure.
                boolean success = (new JSONObject(result).optInt("code") == 100000);
                if (success) {
                    SendResult sendResult = new SendResult();
                    sendResult.succeeded = true;
                    return sendResult;
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        SendResult sendResult = new SendResult();
        sendResult.succeeded = false;
        return sendResult;
    }
}
