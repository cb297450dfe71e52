/*
 * Computes MD5 digests as 32-character lowercase hex strings, returning null instead of throwing
 * when anything fails.
 */
package cn.telsarel.sdk.util;

import java.security.MessageDigest;

public class Md5Utils {

    private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String source) {
        String digest = null;
        try {
            // getBytes uses the platform default charset, and a null source ends up here as a null
            // result.
            digest = md5(source.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static String md5(byte[] source) {
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte[] md5bytes = md.digest();

            char hexChars[] = new char[16 * 2];
            int k = 0;
            for (byte b : md5bytes) {
                // Masking after the shift removes sign extension, so byte 0xAB (-85) maps to
                // hexDigits[10] and hexDigits[11], giving "ab".
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                hexChars[k++] = hexDigits[b & 0xf];
            }
            hex = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }
}
