package cn.telsarel.sdk.network.exception;

/**
 * Thrown by an interceptor to stop the request.
 */
public class InterceptException extends Exception {
    /**
     * The message is the only detail carried, with no cause.
     */
    public InterceptException(String message) {
        super(message);
    }
}
