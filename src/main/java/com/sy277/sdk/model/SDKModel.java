/*
 * Process-wide holder for the SDK's runtime state: a lazily created singleton keeping the parsed
 * game configuration, user info, signing keys, channel values and anti-addiction timing.
 * setSDKInfo and setUserInfo take raw server response text and replace their stored bean only when
 * state is "ok". clearSDKInfo drops both beans and the init flag. SDKInfoBean reads the emulator
 * flag from here when building its login URL.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.db.UserToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:	SDK信息
 */
public class SDKModel {
    private static volatile SDKModel instance = null;
    private volatile SDKInfoBean sdkInfoBean;

    /**
     * Static, so the flag belongs to the class rather than to an instance; setIsInit and
     * clearSDKInfo change it.
     */
    private static boolean isInit = false;

    public String appID, appKey, gameID;

    public String desKey;//DES秘钥
    public String signKey;//秘钥

    private volatile SDKUserInfoBean userInfoBean;//个人信息
    private String sdkPlatformTag;//sdk tag

    public UserToken ut;

    private SDKModel() {

    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock is taken only while instance is still null.
     */
    public static SDKModel getInstance() {
        if (instance == null) {
            synchronized (SDKModel.class) {
                if (instance == null) {
                    instance = new SDKModel();
                }
            }
        }
        return instance;
    }

    public synchronized SDKInfoBean getSDKInfo() {
        return sdkInfoBean;
    }

    /**
     * The previous bean is kept when state is not "ok". Text that is not JSON, or that lacks state
     * or data, throws JSONException; the catch then also leaves the old bean in place.
     */
    public void setSDKInfo(String backString) {
        try {
            JSONObject jsonObject = new JSONObject(backString);
            String state = jsonObject.getString("state");
            if ("ok".equals(state)) {
                JSONObject returnData = jsonObject.getJSONObject("data");
                sdkInfoBean = SDKInfoBean.parse(returnData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIsInit(boolean b) {
        isInit = b;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Unlike setSDKInfo, state and data are read with opt methods, so an "ok" response without
     * data passes null to SDKUserInfoBean.parse instead of throwing.
     */
    public void setUserInfo(String backString) {
        try {
            JSONObject jsonObject = new JSONObject(backString);
            String state = jsonObject.optString("state");
            if ("ok".equals(state)) {
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                userInfoBean = SDKUserInfoBean.parse(dataJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SDKUserInfoBean getUserInfo() {
        return userInfoBean;
    }

    /**
     * 获取渠道标签，为空时返回"quanquan"
     *
     * @return
     */
    public String getSdkPlatformTag() {
        return TextUtils.isEmpty(sdkPlatformTag) ? "quanquan" : sdkPlatformTag;
    }

    public void setSdkPlatformTag(String sdkPlatform) {
        this.sdkPlatformTag = sdkPlatform;
    }

    public String getDesKey() {
        return desKey;
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    /**
     * The keys, token, channel and anti-addiction fields are left as they are.
     */
    public void clearSDKInfo() {
        isInit = false;
        sdkInfoBean = null;
        userInfoBean = null;
    }

    private boolean isEmulator = false;

    public boolean isEmulator() {
        return isEmulator;
    }

    public void setEmulator(boolean emulator) {
        isEmulator = emulator;
    }

    public int idCardType = 0;
    public int maxTime = 5400;//防沉迷最大时间
    public int onlineTime = 0;//实时在线时间

    public String description = "";
    public String description2 = "";
    public int startTime = 0;
    public int endTime = 0;

    public void setIdInfo(int idCardType, int maxTime, int onlineTime, String description, String description2, int startTime, int endTime) {
        this.idCardType = idCardType;
        this.maxTime = maxTime;
        this.onlineTime = onlineTime;
        this.description = description;
        this.description2 = description2;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String oldChannel = "ea0000002";
    public String channel = "ea0000002";
    public String version = "";
    public String pf = "277sy";

    public void setUt(UserToken ut) {
        this.ut = ut;
    }
}
