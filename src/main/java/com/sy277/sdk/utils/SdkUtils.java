/*
 * Fills the SDKModel channel fields from JSON read from the APK's channel data. Without that JSON,
 * the channel comes from a tgid cached in ACache, or else a fixed default. With it, tgid, pf and
 * version are parsed, each with its own default.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sy277.sdk.channel.ChannelReaderUtil;
import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    private static final String TARGET_TGID = "PLATFORM_APP_TGID";

    public static void readApkComment(Context context) {
        String json = ChannelReaderUtil.getChannel(context);
        final SDKModel sm = SDKModel.getInstance();
        // This branch sets only channel and oldChannel, so pf and version keep their prior values.
        if (TextUtils.isEmpty(json)) {
            String tgid = getPlatformAppTgid();
            if (TextUtils.isEmpty(tgid)) {
                tgid = "ea00000002";
            }
            sm.channel = tgid;
            sm.oldChannel = tgid;
            return;
        }
        // Invalid JSON is only logged and leaves every model field unchanged.
        try {
            L.e("zip commen : " + json);
            JSONObject jo = new JSONObject(json);
            String channel = jo.optString("tgid", "ea0000002");
            sm.channel = channel;
            sm.oldChannel = channel;
            L.e("zip commen channel: " + sm.channel);
            sm.pf = jo.optString("pf", "277sy");
            L.e("zip commen pf: " + sm.pf);
            sm.version = jo.optString("version", "1");
            L.e("zip commen version: " + sm.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tgid cached under TARGET_TGID in the data cache dir, or an empty string when
     * none is saved or the read throws.
     */
    private static String getPlatformAppTgid() {
        String targetTgid;
        try {
            File targetFile = CacheManager.getInstance().getDataCacheFileDir();
            targetTgid = ACache
                    .get(targetFile)
                    .getAsString(TARGET_TGID);
            if (TextUtils.isEmpty(targetTgid)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return targetTgid;
    }
}
