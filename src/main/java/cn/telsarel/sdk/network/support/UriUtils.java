/*
 * Adds Bundle entries to a URI's query string, turning each value into text with String.valueOf.
 */
package cn.telsarel.sdk.network.support;

import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

public class UriUtils {
    /**
     * A null or empty Bundle returns the same Uri unchanged. Otherwise each key is appended and
     * existing parameters are kept, so /p?a=1 plus {a:2} gives /p?a=1&a=2.
     */
    public static Uri appendParams(Uri uri, Bundle params) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = uri.buildUpon();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.appendQueryParameter(key, String.valueOf(params.get(key)));
            }
            uri = builder.build();
        }
        return uri;
    }

    public static String appendParams(String uri, Bundle params) {
        Uri appended = appendParams(Uri.parse(uri), params);
        return appended != null ? appended.toString() : null;
    }
}
