package cn.telsarel.sdk.util;

import android.os.Bundle;

/**
 * This can be called on a background thread, as AidLoader does.
 */
public interface SdkCallback {
    /**
     * @param bundle the result, or null when the call failed
     */
    void onResult(Bundle bundle);
}
