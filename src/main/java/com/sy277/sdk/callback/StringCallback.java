/*
 * Single-method callback through which network requests deliver their response body as one string.
 */
package com.sy277.sdk.callback;

/**
 * 网络请求结果回调，失败时结果为空字符串
 */
public interface StringCallback {
    void onResult(String result);
}
