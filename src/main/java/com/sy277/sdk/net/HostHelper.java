/*
 * Picks the API base URL by probing hosts in order: each HTTPS host, then the HTTP hosts only if
 * none of those answered. The first reachable host is written to Constant.REQUEST_URL and
 * REQUEST_DOMAIN. Probing runs on the IO thread, and the callback then fires on the UI thread
 * whether or not any host answered.
 */
package com.sy277.sdk.net;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 轮询域名：依次尝试HTTPS_URLS与HTTP_URLS中的域名，第一个有响应的设为请求地址
 */
public class HostHelper {

    public interface HostCallBack {
        void onResult();
    }

    /**
     * 在IO线程探测，在UI线程回调；都没有响应时保留当前地址
     */
    public void startTurn(final HostCallBack callBack) {
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                if (!turn(Constant.HTTPS_URLS, "https://")) {
                    turn(Constant.HTTP_URLS, "http://");
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult();
                    }
                });
            }
        });
    }

    private boolean turn(String[] hosts, String scheme) {
        for (String host : hosts) {
            String url = scheme + "sdk." + host + "/";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // Any HTTP status, even an error code, counts as reachable; only an IOException,
                // such as a 3-second timeout, moves on to the next host.
                connection.getResponseCode();
                connection.disconnect();
                Constant.REQUEST_URL = url;
                // REQUEST_DOMAIN is the first label of the host, e.g. example.com gives example.
                Constant.REQUEST_DOMAIN = host.split("\\.")[0];
                return true;
            } catch (IOException e) {
                L.d("host " + host + " : " + e.getMessage());
            }
        }
        return false;
    }
}
