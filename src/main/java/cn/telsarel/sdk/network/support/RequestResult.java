/*
 * Mutable carrier for one call's outcome: a typed value stored on success and an exception stored
 * on failure.
 */
package cn.telsarel.sdk.network.support;

public class RequestResult<T> {

    private T value;
    private Exception error;

    public T getValue() {
        return value;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
