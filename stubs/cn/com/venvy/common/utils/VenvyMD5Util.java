/*
 * Stand-in for the cn.com.venvy SDK's VenvyMD5Util: the request token, the MD5 (lower-case hex)
 * of the app key, the JSON of the request's parameters and the package name, joined.
 */
package cn.com.venvy.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VenvyMD5Util {

    public static String vvcommontokenencryption(String key, String json, String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((key + json + packageName).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
