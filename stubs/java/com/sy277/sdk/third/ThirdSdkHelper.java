/*
 * Stand-in for the hooks where third-party ad/analytics SDKs start (not rebuilt): no third-party
 * SDK is bundled, so both hooks only log.
 */
package com.sy277.sdk.third;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class ThirdSdkHelper {

    private static final String TAG = "SY277";

    public static void onAppCreated(Application app) {
        Log.d(TAG, "ThirdSdkHelper.onAppCreated: no third-party SDK is bundled");
    }

    public static void onActivityCreated(Activity activity) {
        Log.d(TAG, "ThirdSdkHelper.onActivityCreated: no third-party SDK is bundled");
    }
}
