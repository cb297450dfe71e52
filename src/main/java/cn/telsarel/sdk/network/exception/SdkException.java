/*
 * A checked exception that carries only a message.
 */
package cn.telsarel.sdk.network.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
