/*
 * Defines the two results a game receives from the SDK, whether init and login succeeded, each
 * with a message.
 */
package com.sy277.sdk.callback;

/**
 * 游戏接收初始化与登录结果的回调，在UI线程调用
 */
public interface SDKCallback {
    void onInit(boolean success, String msg);

    /**
     * @param msg 成功时为用户名，失败时为原因
     */
    void onLogin(boolean success, String msg);
}
