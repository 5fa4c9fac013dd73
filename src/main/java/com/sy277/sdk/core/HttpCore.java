/*
 * Talks to the platform for init and login and keeps the game's SDKCallback. Init posts signed app
 * and device ids through OkHttpHelper; on a state of ok the raw response is stored in SDKModel,
 * which is marked initialized, speed features are set up from it, and onInit is delivered on the
 * UI thread. Login needs that state: it opens the login web page, and the JSON that the page or an
 * app authorization returns comes back through onLoginResult, which stores the user and calls
 * onLogin. analytics reuses the stored user's token.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SDKCallback;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口：初始化、登录与加速统计
 */
public class HttpCore extends Lifecycle {
    /**
     * 277应用授权登录的请求码，结果Intent的RESULT_LOGIN为服务器返回的用户JSON
     */
    public static final int REQUEST_AUTH = 0xABCD;
    public static final String RESULT_LOGIN = "result";

    /**
     * Null until the game sets one; each report checks for null and is dropped in that case.
     */
    private SDKCallback callback;

    public SDKCallback getCallback() {
        return callback;
    }

    public void setCallback(SDKCallback callback) {
        this.callback = callback;
    }

    public boolean checkInit() {
        return SDKModel.getInstance().isInit();
    }

    /**
     * 请求初始化接口，成功后保存配置并按speed_mode初始化加速
     */
    public void initSDKApi() {
        final SDKModel model = SDKModel.getInstance();
        // A TreeMap keeps keys sorted, the order in which OkHttpHelper builds the sign.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", model.appID);
        map.put("gameid", model.gameID);
        map.put("tgid", model.channel);
        map.put("pf", model.pf);
        map.put("device_id", DeviceHelper.getDeviceId());
        map.put("sdk_version", Constant.SDK_VERSION);
        // The result arrives on a network thread, so model state is updated there and the game is
        // notified through runOnUiThread.
        OkHttpHelper.getInstance().doPost(Constant.INIT, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                boolean ok = false;
                // This default covers an empty result, which OkHttpHelper gives when the request
                // fails.
                String msg = "网络请求失败";
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A non-ok state still passes the server's msg to the game; a JSON parse
                        // error replaces it with its own message.
                        msg = jo.optString("msg");
                        if ("ok".equals(jo.optString("state"))) {
                            model.setSDKInfo(result);
                            model.setIsInit(true);
                            ok = true;
                        }
                    } catch (JSONException e) {
                        msg = "数据解析失败";
                    }
                }
                // Copied into finals because the anonymous Runnable can capture only effectively
                // final locals.
                final boolean success = ok;
                final String message = msg;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            SDKInfoBean info = model.getSDKInfo();
                            // Speed setup uses sdkActivity and the three flags from the stored
                            // info, and runs before onInit is reported.
                            YqSpeedHelper.init(sdkActivity, new SpeedBean(info.isEngineOpen, info.isClockOpen, info.isTimeOpen));
                        }
                        if (getCallback() != null) getCallback().onInit(success, message);
                    }
                });
            }
        });
    }

    /**
     * 打开登录页，云游戏启动时使用云游戏登录地址
     */
    public void login(Activity activity) {
        // Before a successful init there is no SDK info, so login only logs and returns, with no
        // callback.
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        SDKInfoBean info = SDKModel.getInstance().getSDKInfo();
        String params = CloudSdkHelper.getCloudParams();
        // Non-empty cloud params select the cloud login URL built from them; otherwise the plain
        // login_url is used.
        String url = TextUtils.isEmpty(params) ? info.getLogin_url() : info.getCloudGameLoginUrl(params);
        L.e("login_url:" + url);
        H5WebActivity.goToWebActivity(activity, url);
    }

    /**
     * 登录页或授权登录交回的服务器结果：保存用户，显示悬浮窗等，并通知游戏
     *
     * @return 是否登录成功
     */
    public boolean onLoginResult(String json) {
        String msg = "登录失败";
        try {
            // Malformed JSON is caught below and reported as a failure with the default message.
            JSONObject jo = new JSONObject(json);
            // msg keeps the default when the server gives none.
            msg = jo.optString("msg", msg);
            if ("ok".equals(jo.optString("state"))) {
                SDKModel.getInstance().setUserInfo(json);
                // onLogin, not declared here, runs after the user is stored and before the game is
                // told, so it can read the saved user.
                onLogin();
                if (getCallback() != null) getCallback().onLogin(true, SDKModel.getInstance().getUserInfo().getUsername());
                // True lets H5WebActivity close the page; on false the page stays open.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getCallback() != null) getCallback().onLogin(false, msg);
        return false;
    }

    /**
     * 游戏转交的Activity结果，处理277应用授权登录
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and missing data are ignored, with no onLogin
        // report.
        if (requestCode == REQUEST_AUTH && resultCode == Activity.RESULT_OK && data != null) {
            onLoginResult(data.getStringExtra(RESULT_LOGIN));
        }
    }

    /**
     * 上传加速统计，成功后记下当天的key
     */
    public void analytics(final SPUtils utils, final String key, long ts, String userName) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", userName);
        // The token comes from the user stored by a successful onLoginResult.
        map.put("token", SDKModel.getInstance().getUserInfo().getToken());
        map.put("gameid", SDKModel.getInstance().gameID);
        // ts is in milliseconds and is sent as whole seconds, e.g. 12345 becomes 12.
        map.put("time", String.valueOf(ts / 1000));
        OkHttpHelper.getInstance().doPost(Constant.ANALYTICS_SPEED, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result) && "ok".equals(new JSONObject(result).optString("state"))) {
                        // The key is marked only when the server replies ok, so a failed or
                        // rejected upload leaves it unset.
                        utils.putBoolean(key, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
