/*
 * Asks the play-url endpoint for a fresh playback URL for a video and checks whether a URL has
 * passed its Expires time. resolvePlayUrl validates the id, calls fetchPlayUrl, and turns its
 * ResolveResult into either the new URL or null; fetchPlayUrl sends the GET request, parses the
 * reply and uploads a RequestErrorLog for a missing or unparsable response. Request and JSON
 * failures reach callers of the public methods as a null return.
 */
package cn.telsarel.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.logging.LogUploader;
import cn.telsarel.play.ApiUrls;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.impl.RequestExecutor;
import cn.telsarel.sdk.network.impl.RequestParamImpl;
import cn.telsarel.sdk.network.support.RequestResult;
import cn.telsarel.sdk.network.support.UriUtils;
import cn.telsarel.sdk.util.Logger;
import cn.telsarel.video.log.RequestErrorLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlResolver {
    private static final String[] cdnHosts = {"us.sinaimg.cn", "locallimit.us.sinaimg.cn",
            "mp.us.sinaimg.cn", "s3.us.sinaimg.cn", "tc.us.sinaimg.cn", "bjintdl.us.sinaimg.cn",
            "video.us.sinaimg.cn", "g.us.sinaimg.cn", "s.us.sinaimg.cn", "v.us.sinaimg.cn",
            "gslb.miaopai.com", "multimedia.api.weibo.com", "dl.media.example", "f.us.sinaimg.cn",
            "static.media.example", "files.media.example", "files.partner.example"};
    /**
     * Accesses the Internet interface, Parses URL, and obtains a new URL
     *
     * @return new URL. Null if something goes wrong.
     */
    public static String resolvePlayUrl(String oldUrl, String videoId) {
        String newUrl = null;
        try {
            // An empty or null id is turned into a RequestException that is caught right away, so
            // the method returns null without making any request.
            if (TextUtils.isEmpty(videoId)) {
                throw new RequestException("Video ID cannot be empty");
            }
        } catch (RequestException e) {
            e.printStackTrace();
            return newUrl;
        }

        ResolveResult resolveResult = null;
        try {
            resolveResult = fetchPlayUrl(oldUrl, videoId);
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a status of "success" yields a URL; an error code from the server leaves status
        // null and the method returns null.
        if (null != resolveResult && TextUtils.equals(resolveResult.status, "success")) {
            newUrl = resolveResult.newPlayUrl;
        }

        return newUrl;
    }

    /***
     * Determines whether the URL expires
     *
     * @return True if the URL expires, False otherwise
     */
    public static boolean isUrlExpired(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        long expire = 0L;
        try {
            // Expires is read as seconds since the epoch; a missing or unparsable value leaves
            // expire at 0.
            String expires = Uri.parse(url).getQueryParameter("Expires");
            if (!TextUtils.isEmpty(expires)) {
                expire = Long.parseLong(expires);
            }
        } catch (Exception e) {
            Logger.log("video url is not valid" + e.toString());
        }
        // Zero means expired, so URLs without a usable Expires parameter are always treated as
        // expired; otherwise seconds are scaled to milliseconds, e.g. Expires=100 expires once the
        // clock passes 100000 ms.
        return expire == 0 || System.currentTimeMillis() > expire * 1000;
    }

    private static ResolveResult fetchPlayUrl(String oldUrl, String videoId) throws RequestException, JSONException {
        final Context context = SdkEntry.getContext();

        RequestParamImpl.Builder builder = new RequestParamImpl.Builder(context);
        builder.addQueryParam("video_id", videoId);
        // old_play_url is sent only when known; resolvePlayUrlById passes null so the request
        // carries video_id alone.
        if (!TextUtils.isEmpty(oldUrl)) {
            builder.addQueryParam("old_play_url", oldUrl);
        }
        builder.setUrl(ApiUrls.getNewPlayUrlEndpoint());
        builder.setRequestType(IRequestParam.RequestType.GET);
        final RequestParamImpl param = builder.build();

        RequestResult requestResult = RequestExecutor.getInstance().execute(param);

        String result = null;
        if (null != requestResult) {
            Object value = requestResult.getValue();
            if (null != value) {
                result = value.toString();
            }
        }

        ResolveResult resolveResult = new ResolveResult();
        if (null != result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (100000 == code) {
                    // getJSONObject and getString throw when data or new_play_url is missing, and
                    // an empty URL is turned into a JSONException too, so all three reach the
                    // catch below.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (null != data) {
                        String newPlayUrl = data.getString("new_play_url");
                        if (!TextUtils.isEmpty(newPlayUrl)) {
                            resolveResult.oldPlayUrl = oldUrl;
                            resolveResult.status = "success";
                            resolveResult.newPlayUrl = newPlayUrl;
                        } else {
                            throw new JSONException("new play url is null");
                        }
                    }
                } else {
                    // Any code other than 100000 is kept in errorCode with status left null.
                    resolveResult.errorCode = code;
                }
            } catch (JSONException ex) {
                String requestUrl = UriUtils.appendParams(param.getUrl(), param.getQueryParams());
                String errorType = "4";
                String errorMessage = ex.toString();
                LogUploader.sendEvent(new RequestErrorLog(requestUrl, errorType, errorMessage, result));
                // Logged with the request URL, its query parameters and the raw reply before being
                // rethrown to resolvePlayUrl, which catches it.
                throw ex;
            }
        } else {
            // With no response text the error is logged and the empty ResolveResult is returned
            // rather than an exception thrown.
            String requestUrl = UriUtils.appendParams(param.getUrl(), param.getQueryParams());
            String errorType = "4";
            String errorMessage = "response is null";
            LogUploader.sendEvent(new RequestErrorLog(requestUrl, errorType, errorMessage, null));
        }
        return resolveResult;
    }

    /**
     * According to videoId
     *
     * @return new URL. Null if something goes wrong.
     */
    public static String resolvePlayUrlById(String videoId) {
        return resolvePlayUrl(null, videoId);
    }

    /**
     * Filled by fetchPlayUrl; status is either null or "success", and newPlayUrl is set only
     * together with "success".
     */
    public static class ResolveResult {
        int errorCode;
        String status;
        String oldPlayUrl;
        String newPlayUrl;

        ResolveResult() {
        }
    }
}
