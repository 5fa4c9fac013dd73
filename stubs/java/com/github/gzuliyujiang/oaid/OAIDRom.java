/*
 * Stand-in for the OAID library's OAIDRom (not the real library): ROM checks from android.os.Build
 * and system properties.
 */
package com.github.gzuliyujiang.oaid;

import android.os.Build;

import java.lang.reflect.Method;

public class OAIDRom {

    public static boolean isEmui() {
        return !sysProperty("ro.build.version.emui", "").isEmpty();
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHonor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Reads android.os.SystemProperties by reflection; defValue on any failure.
     */
    public static String sysProperty(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, defValue);
            return value == null ? defValue : value.toString();
        } catch (Throwable e) {
            return defValue;
        }
    }
}
