/*
 * Game-side callback for anti-addiction reports: the user's id card type, online time updates and
 * whether a send succeeded.
 */
package com.sy277.sdk.core;

/**
 * 防沉迷在线时长回调
 */
public interface SY277GameTimeCallback {
    void onUserIdCardType(int type);

    void onTimeUpdate(int onlineTime);

    void onSend(boolean success);
}
