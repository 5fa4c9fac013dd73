/*
 * Sends platform API calls as signed form posts and builds encrypted payloads. doPost adds an md5
 * sign computed over the sorted parameters and SDKModel's appKey, posts the form to
 * Constant.REQUEST_URL plus the path, and hands the body, or an empty string on failure, to the
 * callback on OkHttp's thread. encryptData puts the parameters and their sign into JSON, encrypts
 * it with AES under the SDK's key and returns Base64. One lazily created client with 10-second
 * connect and read timeouts serves every call.
 */
package com.sy277.sdk.net;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.L;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 平台接口请求：参数按键排序签名后POST到Constant.REQUEST_URL
 */
public class OkHttpHelper {
    private static OkHttpHelper instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    /**
     * 结果在网络线程回调，失败时为空字符串
     */
    public void doPost(String path, TreeMap<String, String> params, final StringCallback callback) {
        // The sign is added to the caller's own map, so that map is changed; sign skips any
        // existing sign entry, so a reused map is not signed over its old value.
        params.put("sign", sign(params, SDKModel.getInstance().appKey));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings, the same text sign uses for them, so the
            // server sees exactly what was signed.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // REQUEST_URL is read at send time, so a host chosen later by HostHelper applies to later
        // calls.
        Request request = new Request.Builder().url(Constant.REQUEST_URL + path).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("request " + path + " failed : " + e.getMessage());
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status still counts as a response here, so its body is passed on
                // instead of an empty string.
                String result = response.body() == null ? "" : response.body().string();
                L.d("request " + path + " : " + result);
                callback.onResult(result);
            }
        });
    }

    /**
     * 签名后的参数JSON，用getAESKey()做AES加密，返回Base64
     */
    public String encryptData(TreeMap<String, String> map, String signKey) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Unlike doPost, the map itself is left unchanged; the sign goes only into the JSON.
        json.put("sign", sign(map, signKey));
        // The key string's UTF-8 bytes are the AES key, so their count picks the AES variant;
        // Cipher.init fails for lengths other than 16, 24 or 32 bytes.
        byte[] key = SY277SDK.getInstance().getAESKey().getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] out = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(out), StandardCharsets.UTF_8);
    }

    /**
     * Same as encryptData; key is used only as the sign key, not as the AES key.
     */
    public String encryptPayData(TreeMap<String, String> map, String key) throws Exception {
        return encryptData(map, key);
    }

    /**
     * md5(k1=v1&k2=v2... + key)，不含sign本身
     */
    private static String sign(TreeMap<String, String> params, String key) {
        // For example, {a=1, b=2} with key K hashes the text a=1&b=2K, with the key appended
        // without a separator.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("sign".equals(entry.getKey())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0 to 255 and written as two lowercase hex digits, giving
                // 32 characters in all.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so doPost and encryptData declare
            // nothing extra for signing.
            throw new IllegalStateException(e);
        }
    }
}
