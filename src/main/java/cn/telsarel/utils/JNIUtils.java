package cn.telsarel.utils;

import cn.telsarel.sdk.util.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing, written in Java.
 */
public class JNIUtils {
    /**
     * MD5 of the pairs sorted by key and joined as "k=v" with "&", followed by the package name.
     */
    public static String getSign(String[] keys, String[] values, String pkg) {
        // The TreeMap sorts keys in case-sensitive String order. A repeated key keeps its last
        // value. values must be at least as long as keys.
        TreeMap<String, String> pairs = new TreeMap<>();
        for (int i = 0; i < keys.length; i++) {
            pairs.put(keys[i], values[i]);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // A null value is written as "null".
            builder.append(pair.getKey()).append('=').append(pair.getValue());
        }
        // pkg is appended with no separator, e.g. "a=1&b=2" plus "pkg" gives "a=1&b=2pkg".
        return Md5Utils.md5(builder.append(pkg).toString());
    }
}
