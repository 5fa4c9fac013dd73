/*
 * Lazily created singleton that games use as the SDK entry point; apart from getInstance and
 * goToTrialPage, its methods, such as init, login and setCallback, are inherited through
 * Analytics.
 */
package com.sy277.sdk.core;

import android.app.Activity;

import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;

/**
 * 游戏调用SDK的入口
 */
public class SY277SDK extends Analytics {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile SY277SDK instance = null;

    private SY277SDK() {
        super();
    }

    public static SY277SDK getInstance() {
        if (instance == null) {
            synchronized (SY277SDK.class) {
                if (instance == null) {
                    instance = new SY277SDK();
                }
            }
        }
        return instance;
    }

    /**
     * 打开试玩页面
     */
    public void goToTrialPage(Activity activity) {
        // The trial URL comes from the SDK info stored by a successful init, so this is called
        // after init has succeeded.
        H5WebActivity.goToWebActivity(activity, SDKModel.getInstance().getSDKInfo().getTrialUrl());
    }
}
