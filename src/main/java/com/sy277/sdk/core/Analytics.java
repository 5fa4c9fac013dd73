/*
 * Extends Core with role and event hooks whose bodies are empty, plus doAnalytics. doAnalytics
 * hands speed data to analytics only when the "SP_SPEED" store has no entry for the current user
 * on the current Shanghai calendar day. The lookup key joins the date and the user name.
 */
package com.sy277.sdk.core;

import android.text.TextUtils;

import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.SPUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class Analytics extends Core {

    public Analytics() {
        super();
    }


    public void onGameCreateRole(String roleId) { }

    public void onGameRoleUpLevel(String roleId, int level) {
    }

    public void onGameEvent(String roleId, String event) {
    }

    public void doAnalytics() {
        System.out.println("speed : doAnalytics");
        // The timestamp is taken before any check runs and is passed through unchanged to
        // analytics.
        long postTsLong = System.currentTimeMillis();
        // Reading the date in the Asia/Shanghai zone keeps the day boundary fixed whatever the
        // device's zone is. Calendar.MONTH counts from zero, hence the +1.
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        int year = ca.get(Calendar.YEAR);
        int mon = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DATE);

        String userName = SDKModel.getInstance().getUserInfo().getUsername();
        // With no user name, the method ends before any store is opened or checked.
        if (TextUtils.isEmpty(userName)) return;

        System.out.println("speed : " + userName);

        SPUtils utils = null;
        // The application context is preferred and the activity is the fallback. If both are null,
        // utils stays null and the method ends without doing anything.
        if (SY277SDK.getInstance().sdkApp != null) {
            utils = new SPUtils(SY277SDK.getInstance().sdkApp, "SP_SPEED");
        } else if (SY277SDK.getInstance().sdkActivity != null) {
            utils = new SPUtils(SY277SDK.getInstance().sdkActivity, "SP_SPEED");
        }

        if (utils != null) {
            System.out.println("speed : utils okay");
            // Month and day are padded to two digits, e.g. 2024, 1, 15 and "bob" give
            // "20240115bob", so no two dates share a key.
            String key = String.format("%d%02d%02d%s", year, mon, day, userName);

            System.out.println("speed : key is " + key);

            if (!utils.contains(key)) {
                System.out.println("speed : utils not contains");
                analytics(utils, key, postTsLong, userName);
            } else {
                System.out.println("speed : utils contains");
                return;
            }
        }
    }
}
