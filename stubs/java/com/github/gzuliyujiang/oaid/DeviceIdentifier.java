/*
 * Stand-in for the OAID library's DeviceIdentifier (not the real library): IMEI, Android ID and a
 * locally stored random GUID.
 */
package com.github.gzuliyujiang.oaid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdentifier {

    private static final String PREFS_NAME = "sy277_device_identifier";
    private static final String KEY_GUID = "guid";

    /**
     * Returns "" when READ_PHONE_STATE is not granted or the id can't be read.
     */
    public static String getIMEI(Context context) {
        try {
            int granted = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    Process.myPid(), Process.myUid());
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random UUID created on the first call and kept in SharedPreferences afterwards.
     */
    public static synchronized String getGUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String guid = sp.getString(KEY_GUID, "");
        if (guid == null || guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }
}
