package cn.telsarel.sdk.network.exception;

/**
 * A request that failed in transport or with a non-2xx status; getHttpCode is -1 when no status
 * came back.
 */
public class RequestException extends Exception {
    private final int httpCode;

    public RequestException(String message) {
        // -1 marks a failure with no HTTP status, such as a connect or read error.
        this(message, -1);
    }

    public RequestException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
