/*
 * Creates a 16-character alphanumeric key once per process with SecureRandom and returns the same
 * value on each later call. Each character is one byte in UTF-8, so the key is 16 bytes long, an
 * AES-128 key length.
 */
package com.sy277.sdk.core;

import java.security.SecureRandom;

/**
 * 本次运行的AES秘钥，随机生成，经RSA公钥加密后交给服务器
 */
public class SDKConst {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Static, so all instances share one key.
     */
    private static String aesKey;

    public synchronized String getAESKey() {
        if (aesKey == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            aesKey = sb.toString();
        }
        return aesKey;
    }
}
