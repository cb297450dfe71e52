/*
 * Single-method contract that turns a request description into a RequestResult or throws
 * RequestException.
 */
package cn.telsarel.sdk.network;

import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.support.RequestResult;

public interface RequestHandler {
    RequestResult execute(IRequestParam iRequestParam) throws RequestException;

}
