/*
 * Encrypts a string with an RSA public key given as Base64 X.509 data and returns the ciphertext
 * as Base64 without line breaks.
 */
package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * RSA/ECB/PKCS1Padding公钥加密，返回Base64
     */
    public static String encryptByPublic(String data, String publicKey) throws Exception {
        byte[] keyBytes = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11, e.g. 245 bytes of
        // UTF-8 for a 2048-bit key; longer data makes doFinal throw.
        byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(out), StandardCharsets.UTF_8);
    }
}
