/*
 * Performs one HttpURLConnection exchange for a request param and returns the reply body. execute
 * builds the final url from the query params, adding the form params for GET. It copies each
 * header, writes the form body for the other methods, and turns a non-2xx status or any
 * IOException into RequestException. The finally block disconnects any connection that was opened.
 */
package cn.telsarel.sdk.network.impl;

import android.os.Bundle;

import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.support.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP exchange for a request param: the url with its query params, the header bundle as
 * request headers, and the form params as a url-encoded body (in the query for a GET).
 */
public class RequestCall {
    private final IRequestParam param;

    private RequestCall(IRequestParam param) {
        this.param = param;
    }

    public static RequestCall create(IRequestParam param) {
        return new RequestCall(param);
    }

    /**
     * @throws RequestException with the status for a non-2xx reply, or with -1 when no status
     *                          came back
     */
    public Response execute() throws RequestException {
        boolean isGet = param.getRequestType() == IRequestParam.RequestType.GET;
        // Copying into a new Bundle leaves the param's own query bundle unchanged when a GET
        // merges the form params into it.
        Bundle query = new Bundle(param.getQueryParams());
        if (isGet) {
            // putAll lets a form key replace a query key of the same name.
            query.putAll(param.getFormParams());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UriUtils.appendParams(param.getUrl(), query)).openConnection();
            // The enum name is used as the HTTP method, so each RequestType name must be a method
            // that HttpURLConnection accepts.
            connection.setRequestMethod(param.getRequestType().name());
            connection.setConnectTimeout(param.getConnectTimeout());
            connection.setReadTimeout(param.getReadTimeout());
            Bundle headers = param.getHeaders();
            for (String key : headers.keySet()) {
                Object value = headers.get(key);
                // Null header values are skipped. Other values are sent as their toString text.
                if (value != null) {
                    connection.setRequestProperty(key, value.toString());
                }
            }
            // For GET the form params are already in the url, so no body is written.
            String body = isGet ? "" : encodeForm(param.getFormParams());
            // An empty form, or one whose values are all null, sends neither a body nor a
            // Content-Type.
            if (!body.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone out yet. An IOException here
            // becomes a RequestException with code -1.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // Any status outside 200 to 299, for example 404, is thrown with that code.
                throw new RequestException("HTTP " + status + " " + connection.getResponseMessage(), status);
            }
            // Only a 2xx reply body is read, and it is decoded as UTF-8.
            return new Response(read(connection.getInputStream()));
        } catch (IOException e) {
            // A transport error carries no status, so the one-argument constructor leaves the code
            // at -1.
            throw new RequestException(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins k=v pairs with &, URL-encoding both sides in UTF-8, so a=1 and b="x y" give a=1&b=x+y.
     * Pair order follows the bundle's key iteration.
     */
    private static String encodeForm(Bundle form) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String key : form.keySet()) {
            Object value = form.get(key);
            if (value == null) {
                continue;
            }
            // The separator is added only after a pair has been written, so skipped null values
            // leave no stray &.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static class Response {
        private final String body;

        Response(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
