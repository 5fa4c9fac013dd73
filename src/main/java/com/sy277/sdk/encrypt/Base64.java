/*
 * Wraps android.util.Base64 with NO_WRAP so encoded output has no line breaks, the form RSAUtil
 * and OkHttpHelper return.
 */
package com.sy277.sdk.encrypt;

public class Base64 {

    /**
     * 标准Base64编码，不换行
     */
    public static byte[] encodeBase64(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
