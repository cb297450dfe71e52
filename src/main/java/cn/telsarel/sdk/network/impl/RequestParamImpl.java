/*
 * Holds one request's settings, filled through the nested Builder and handed to a RequestHandler.
 * The constructor copies the Builder's Bundles and maps into this object's own containers, so
 * later Builder edits to them do not reach a request that is already built. The getters return
 * those containers directly, which lets RequestExecutor merge interceptor output into the headers
 * and query parameters in place.
 */
package cn.telsarel.sdk.network.impl;

import android.content.Context;
import android.os.Bundle;

import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.Interceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestParamImpl implements IRequestParam {

    private String url;
    private Bundle queryParams = new Bundle();
    private Bundle headers = new Bundle();
    private RequestType requestType;
    private Bundle formParams = new Bundle();
    private Bundle extras = new Bundle();
    private boolean followRedirects;
    private Context context;
    private HashMap<String, Object> attributes;
    private Map<String, FileEntry<File>> fileParams = new HashMap<>();
    private Map<String, byte[]> byteParams = new HashMap<>();
    private ArrayList<Interceptor> interceptors = new ArrayList<>();
    private boolean multipart = false;
    /**
     * Both default to 15 * 1000 = 15000, and the constructor overwrites them with the Builder's
     * values, which use the same default.
     */
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;


    public RequestParamImpl(Builder builder) {
        this.url = builder.url;
        // putAll copies the entries into this object's own Bundle, while the stored values
        // themselves are shared with the Builder.
        this.queryParams.putAll(builder.queryParams);
        this.headers.putAll(builder.headers);
        this.requestType = builder.requestType;
        this.formParams.putAll(builder.formParams);
        this.extras.putAll(builder.extras);
        this.followRedirects = builder.followRedirects;
        this.fileParams.putAll(builder.fileParams);
        this.byteParams.putAll(builder.byteParams);
        this.context = builder.context;
        this.attributes = new HashMap<>();
        // The interceptor list is the Builder's own list object, not a copy, so every request
        // built from one Builder shares it.
        this.interceptors = builder.interceptors;
        this.multipart = builder.multipart;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Bundle getHeaders() {
        return headers;
    }

    @Override
    public Bundle getFormParams() {
        return formParams;
    }

    @Override
    public Bundle getQueryParams() {
        return queryParams;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isMultipart() {
        return false;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public ArrayList<Interceptor> getInterceptors() {
        return interceptors;
    }

    @Override
    public RequestType getRequestType() {
        return requestType;
    }

    @Override
    public Map<String, FileEntry<File>> getFileParams() {
        return fileParams;
    }

    @Override
    public Map<String, byte[]> getByteParams() {
        return byteParams;
    }

    /**
     * Defaults are POST, redirects followed, empty containers and 15000 for both timeouts. Only
     * the method, URL, headers and query parameters have setters here, so the other settings keep
     * their defaults unless package code assigns the package-private fields.
     */
    public static final class Builder {
        String url;
        Bundle queryParams = new Bundle();
        Bundle headers = new Bundle();
        Bundle extras = new Bundle();
        RequestType requestType = RequestType.POST;
        Bundle formParams = new Bundle();
        boolean followRedirects = true;
        Context context;
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        private Map<String, FileEntry<File>> fileParams = new HashMap<>();
        private Map<String, byte[]> byteParams = new HashMap<>();
        boolean multipart = false;
        private int connectTimeout = 15 * 1000;
        private int readTimeout = 15 * 1000;

        /**
         * The context is required up front because RequestExecutor passes it to the network
         * availability check.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new request from the Builder's current state, and no check is made
         * that a URL was set.
         */
        public RequestParamImpl build() {
            return new RequestParamImpl(this);
        }

        public void setRequestType(RequestType reqType) {
            this.requestType = reqType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void addHeader(String key, String value) {
            // putString replaces any earlier value under the same key, so each header name holds a
            // single value.
            headers.putString(key, value);
        }

        public void addQueryParam(String key, String value) {
            queryParams.putString(key, value);
        }
    }
}
