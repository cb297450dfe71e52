/*
 * Describes one HTTP request as a handler reads it: target URL, method, header, form and query
 * Bundles, file and byte uploads, a multipart flag, two timeouts and per-request interceptors.
 */
package cn.telsarel.sdk.network;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public interface IRequestParam {

    /**
     * 获取请求地址
     */
    String getUrl();

    void setUrl(String url);

    /**
     * 获取请求头部信息
     */
    Bundle getHeaders();

    /**
     * 获取请求参数,post的话为form参数
     */
    Bundle getFormParams();

    /**
     * 获取query参数
     */
    Bundle getQueryParams();

    Context getContext();

    /**
     * 是否multipart/form-data
     */
    boolean isMultipart();

    int getConnectTimeout();

    int getReadTimeout();

    /**
     * 一些额外操作的执行器
     */
    ArrayList<Interceptor> getInterceptors();

    /**
     * 请求类型
     */
    RequestType getRequestType();

    Map<String, FileEntry<File>> getFileParams();

    Map<String, byte[]> getByteParams();

    /**
     * Pairs an upload payload of type T with the file name sent for it; both fields are public and
     * set directly.
     */
    class FileEntry<T> {
        public T file;
        public String fileName;
    }

    enum RequestType {
        POST, GET, DELETE, PATCH
    }

}
