/*
 * Exception log for a failed request, holding the url and message, and the response body only when
 * it is non-empty.
 */
package cn.telsarel.video.log;

import android.text.TextUtils;

public class RequestErrorLog extends ExceptionTypeLog {
    public RequestErrorLog(String url, String type, String exceptionMessage, String response) {
        super(type);
        putString("url", url);
        putString("exception_msg", exceptionMessage);
        if (!TextUtils.isEmpty(response)) {
            putString("response", response);
        }
    }
}
