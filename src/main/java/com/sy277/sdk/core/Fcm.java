/*
 * Callbacks an anti-addiction component receives at activity resume, pause and stop, and after
 * login.
 */
package com.sy277.sdk.core;

import android.app.Activity;

/**
 * 防沉迷相关的生命周期
 */
public interface Fcm {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onLogin();
}
