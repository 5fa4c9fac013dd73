/*
 * Keeps the cloud-game parameters from the launching intent in a static string, which
 * HttpCore.login reads to choose the cloud login URL; init has to run before login for them to be
 * seen.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.sy277.sdk.utils.L;

/**
 * 云游戏：从启动Intent读取云游戏参数，登录时拼到登录地址上
 */
public class CloudSdkHelper {
    public static final String EXTRA_CLOUD_PARAMS = "cloud_game_params";
    private static String cloudParams = "";

    public static void init(Activity activity) {
        if (activity == null || activity.getIntent() == null) return;
        String params = activity.getIntent().getStringExtra(EXTRA_CLOUD_PARAMS);
        // A missing extra becomes an empty string, which login treats as a normal launch; a null
        // activity or intent leaves the earlier value in place.
        cloudParams = params == null ? "" : params;
        if (!TextUtils.isEmpty(params)) L.d("cloud params : " + params);
    }

    public static String getCloudParams() {
        return cloudParams;
    }
}
