/*
 * Collects device identifiers on a background thread into public static strings that getDeviceId()
 * reads. init() needs the SDK activity. It then queries the Android ID, an OAID chosen by ROM, a
 * GUID, the IMEI and the Google advertising ID in turn. Huawei and Honor OAID lookups fall back to
 * each other or to a generic library. Values stay empty until their lookup finishes, and the
 * generic OAID arrives by callback, so early readers can see fewer IDs.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.OAIDRom;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.sy277.sdk.core.SY277SDK;

import java.lang.reflect.Method;

public class DeviceHelper {

    public static String mOAID = "";
    public static String mIMEI = "";
    public static String mANDROIDID = "";
    public static String mGUID = "";
    public static String mGAID = ""; //google advertising id
    /**
     * Only getHuaweiOAID sets this, and only isDebugMachine() reads it.
     */
    private static String mHmsOaid = "";

    @Deprecated
    public String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * True only when the Huawei-sourced OAID matches one fixed value, and false before that lookup
     * has filled it.
     */
    public static boolean isDebugMachine() {
        if (TextUtils.isEmpty(mHmsOaid))
            return false;
        return "da318c9a-4c0f-4a2e-89d4-19a566c69403".equals(mHmsOaid);
    }

    /**
     * Returns the first non-empty ID in the order IMEI, OAID, GAID, Android ID, GUID, so on a
     * device without an IMEI a found OAID wins. Returns "unknown" when all are empty, for example
     * before init()'s thread has run.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(mIMEI)) {
            return mIMEI;
        }
        if (!TextUtils.isEmpty(mOAID)) {
            return mOAID;
        }
        if (!TextUtils.isEmpty(mGAID)) {
            return mGAID;
        }
        if (!TextUtils.isEmpty(mANDROIDID)) {
            return mANDROIDID;
        }
        if (!TextUtils.isEmpty(mGUID)) {
            return mGUID;
        }
        return "unknown";
    }

    public static void init() {
        final Activity activity = SY277SDK.getInstance().sdkActivity;
        if (activity == null) {
            return;
        }
        // A new thread is needed because the advertising-ID clients block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAndroidId(activity);
                isMagicUI();
                // Huawei or HarmonyOS devices try the HMS client first and Honor devices Honor's
                // client; all others use the generic library.
                if (isHarmonyOs() || isHarmonyOs3() || OAIDRom.isEmui() || OAIDRom.isHuawei()) {
                    getHuaweiOAID(activity);
                } else if (OAIDRom.isHonor()) {
                    getHonorOAID(activity);
                } else {
                    getOAID(activity);
                }
                getGuid(activity);
                getIMEI(activity);
                getGAID(activity);
            }
        }).start();
    }

    private static void getIMEI(Activity activity) {
        // Only tried below API level 29, from which ordinary apps can't read the IMEI.
        if (Build.VERSION.SDK_INT < 29) {
            try {
                String imei = DeviceIdentifier.getIMEI(activity);
                if (!TextUtils.isEmpty(imei)) {
                    mIMEI = imei;
                    System.out.println("Device : imei = " + mIMEI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void getAndroidId(Activity activity) {
        try {
            String androidID = DeviceIdentifier.getAndroidID(activity);
            if (!TextUtils.isEmpty(androidID)) {
                mANDROIDID = androidID;
                System.out.println("Device : androidid = " + mANDROIDID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With ad tracking limited, mOAID stays empty. If it is still empty after the HMS query, or
     * the query throws, the lookup retries through Honor's client on MagicUI or Honor devices and
     * through the generic library elsewhere.
     */
    private static void getHuaweiOAID(Activity activity) {
        System.out.println("get Huawei oaid");
        try {
            if (AdvertisingIdClient.isAdvertisingIdAvailable(activity)) {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (info != null) {
                    if (info.isLimitAdTrackingEnabled()) {
                        System.out.println("Device : huawei oaid = isLimitAdTracking");
                    } else {
                        String id = info.getId();
                        if (id != null && !TextUtils.isEmpty(id)) {
                            mOAID = id;
                            mHmsOaid = id;
                            System.out.println("Device : huawei oaid = " + mOAID);
                        }
                    }
                } else {
                    System.out.println("Device : huawei oaid = 获取失败");
                }
            }
            if (TextUtils.isEmpty(mOAID)) {
                if (isMagicUI() || OAIDRom.isHonor()) {
                    getHonorOAID(activity);
                } else {
                    getOAID(activity);
                }
            }
        } catch (Exception e) {
            if (isMagicUI() || OAIDRom.isHonor()) {
                getHonorOAID(activity);
            } else {
                getOAID(activity);
            }
        }
    }

    /**
     * Follows the same pattern with Honor's client, whose Info exposes the public fields isLimit
     * and id. An empty result or an exception passes to getHuaweiOAID.
     */
    private static void getHonorOAID(Activity activity) {
        try {
            if (com.hihonor.ads.identifier.AdvertisingIdClient.isAdvertisingIdAvailable(activity)) {
                com.hihonor.ads.identifier.AdvertisingIdClient.Info info = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (info != null) {
                    if (info.isLimit) {
                        System.out.println("Device : honor oaid = isLimitAdTracking");
                    } else {
                        if (info.id != null && !TextUtils.isEmpty(info.id)) {
                            mOAID = info.id;
                            System.out.println("Device : honor oaid = " + mOAID);
                        }
                    }
                } else {
                    System.out.println("Device : honor oaid = 获取失败");
                }
            }
            if (TextUtils.isEmpty(mOAID)) {
                getHuaweiOAID(activity);
            }
        } catch (Exception e) {
            getHuaweiOAID(activity);
        }
    }

    /**
     * Runs asynchronously: mOAID is set in the callback, possibly after init()'s thread has moved
     * on. An unsupported device, an error or an exception leaves it empty with no report.
     */
    private static void getOAID(Activity activity) {
        try {
            if (DeviceID.supportedOAID(activity)) {
                DeviceID.getOAID(activity, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        if (!TextUtils.isEmpty(oaid)) {
                            mOAID = oaid;
                            System.out.println("Device : oaid = " + mOAID);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception e) {

                    }
                });

            }
        } catch (Exception e) {

        }
    }

    private static void getGuid(Activity activity) {
        try {
            String guid = DeviceIdentifier.getGUID(activity);
            if (!TextUtils.isEmpty(guid)) {
                mGUID = guid;
                System.out.println("Device : guid = " + mGUID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isMagicUI() {
        // MagicUI counts as present when this system property is non-empty.
        return !OAIDRom.sysProperty("ro.build.version.magic", "").equals("");
    }

    private static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HUAWEI");
    }

    /**
     * Reads the OS brand by reflection on a Huawei-only class. Elsewhere the class lookup throws,
     * giving false.
     */
    private static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Calls Build's non-public static getString for a system property and checks that it parses to
     * at least 8. A missing method, a null or a non-numeric value throws and gives false.
     */
    private static boolean isHarmonyOs3() {
        try {
            Class<?> clz = Class.forName("android.os.Build");
            Method getStringMethod = clz.getDeclaredMethod("getString", String.class);
            getStringMethod.setAccessible(true);
            String harmonyVersion = (String) getStringMethod.invoke(null, "hw_sc.build.os.apiversion");
            return Integer.parseInt(harmonyVersion) >= 8;
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * Uses Google Play services. If ad tracking is limited or the call throws, for example without
     * Play services, mGAID stays empty.
     */
    private static void getGAID(Activity activity) {
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if (!adInfo.isLimitAdTrackingEnabled()) {
                String googleAdId = adInfo.getId();
                if (!TextUtils.isEmpty(googleAdId)) {
                    mGAID = googleAdId;
                    System.out.println("Device : gaid = " + mGAID);
                }
            }
        } catch (Exception e) {
        }
    }
}
