/*
 * Stand-in for javabase64 (it.sauronsoftware.base64): the two string methods that MRED calls,
 * on the JDK's own Base64 coder.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public final class Base64 {
    private Base64() {
    }

    public static String encode(String text, String charset) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(Charset.forName(charset)));
    }

    public static String decode(String text, String charset) {
        return new String(java.util.Base64.getMimeDecoder().decode(text), Charset.forName(charset));
    }
}
