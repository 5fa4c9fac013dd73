/*
 * Keeps the SDK's shared state in static fields. init creates fresh user, login, game and channel
 * records, fills the game and channel records from the application's manifest meta-data, and then
 * reads the device id. The getters hand out those same shared instances, so they return null until
 * init has run. loadMetaData writes into gameInfo and channelInfo, so it must only run after init
 * has created them. appId, gameId and appKey are public and are also set from meta-data.
 */
package com.almevio.wsdk.info;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.almevio.wsdk.domain.ChannelInfo;
import com.almevio.wsdk.domain.GameInfo;
import com.almevio.wsdk.domain.LoginInfo;
import com.almevio.wsdk.domain.UserInfo;

public class SdkInfoHolder {

    private static UserInfo userInfo;

    private static LoginInfo loginInfo;

    private static GameInfo gameInfo;

    private static ChannelInfo channelInfo;

    /**
     * Starts as an empty string and is replaced only by init, with whatever getDeviceId2 returns.
     */
    private static String deviceId = "";

    public static String appId;
    public static String gameId;
    public static String appKey;


    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    // Device id is only read up to API 28 and only with the phone state permission; otherwise empty.
    public static String getDeviceId2(Context context) {
        String str = "";
        if (Build.VERSION.SDK_INT <= 28) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                str = telephonyManager.getDeviceId();
            }
        }

        return str;
    }

    /**
     * The records must exist before loadMetaData calls their setters. A second call replaces all
     * four records, so anything stored in the earlier ones is lost.
     */
    public static void init(Activity activity) {
        loginInfo = new LoginInfo();
        userInfo = new UserInfo();
        gameInfo = new GameInfo();
        channelInfo = new ChannelInfo();
        loadMetaData(activity);
        deviceId = getDeviceId2(activity);

    }

    public static GameInfo getGameInfo() {
        return gameInfo;
    }


    public static void loadMetaData(Context activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // Bundle.getInt falls back to 0 when a key is absent or is not an int. A meta-data
                // value of 1234 gives "1234", and a missing key gives "0", never an empty string.
                gameInfo.setGameid(""+applicationInfo.metaData.getInt("Wsdk_GameId"));
                appId=""+applicationInfo.metaData.getInt("appId_277");
                gameId=""+applicationInfo.metaData.getInt("gameId_277");
                appKey=applicationInfo.metaData.getString("appKey_277");
                // The channel id is always set to empty here, so the log line that follows shows
                // only the game id.
                channelInfo.setChannelID("");
                channelInfo.setChannelName(applicationInfo.metaData.getString("Wsdk_ChannelName"));
                Log.e("Wsdk", gameInfo.getGameid() + "    " + channelInfo.getChannelID());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Wsdk", "gameid or ChannelId 获取失败");
            e.printStackTrace();
        }
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }


    /**
     * The value is logged before it is returned, so it appears in the device log on every call.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("sdk androidid:", androidId);
        return androidId;
    }


    public static UserInfo getUserInfo() {
        return userInfo;
    }


}
