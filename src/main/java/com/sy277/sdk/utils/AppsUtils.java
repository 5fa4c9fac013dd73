/*
 * Decides whether the app is in the background from the running-process list that ActivityManager
 * reports.
 */
package com.sy277.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppsUtils {

    /**
     * 本应用的进程不在前台时为true
     */
    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked, and any importance other than
            // foreground, visible included, counts as background; a null list or no matching entry
            // also returns true.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
