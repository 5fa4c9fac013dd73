/*
 * Asks for the phone-state permission at runtime, and only when it is not yet granted.
 */
package com.sy277.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    public static final int REQUEST_CODE = 0x277;

    /**
     * 未授予读取手机状态权限时申请
     */
    public void requestPermissions(Activity activity) {
        // Below API 23 permissions are granted at install time, and Activity has no
        // checkSelfPermission there.
        if (Build.VERSION.SDK_INT < 23) return;
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back to the activity's onRequestPermissionsResult with
            // REQUEST_CODE.
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
        }
    }
}
