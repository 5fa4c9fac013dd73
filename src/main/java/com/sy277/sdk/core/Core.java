/*
 * Runs SDK startup and the in-game floating views. init checks its arguments, stores app id, game
 * id and key in SDKModel, and starts initSDKApi only once both init and the HostHelper host probe
 * have finished; whichever of the two finishes second starts it. The flags initReady and
 * isDomainInit coordinate this. After login, onLogin attaches floating views to the activity's
 * decor view and asks for user certification. goToUserCenter and exit build URLs from SDKModel
 * data and open them in web activities.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.HostHelper;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.view.SpeedDebugFloatView;
import com.sy277.sdk.speed.view.SpeedDebugMenu;
import com.sy277.sdk.speed.view.SpeedFloatView;
import com.sy277.sdk.speed.view.SpeedFloatingMenu;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.util.TreeMap;

public class Core extends HttpCore {
    public static final String VERSION_NAME = "4.4";
    public static final int GENERATION = 2;

    /**
     * Becomes true only after every argument passed validation in init. The host callback reads it
     * to decide whether to call initSDKApi itself.
     */
    private boolean initReady = false;

    private boolean isDomainInit;
    /**
     * If init has already completed, this callback runs initSDKApi on an IO thread. Otherwise it
     * only records that the domain is ready, and init calls initSDKApi when it later sees
     * isDomainInit.
     */
    private final HostHelper.HostCallBack hostCallBack = new HostHelper.HostCallBack() {
        @Override
        public void onResult() {
            isDomainInit = true;
            if (initReady) {
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        initSDKApi();
                    }
                });
            }
        }
    };

    public Core() {
        super();
    }

    /**
     * SDK初始化
     *
     * @param appId   平台appid
     * @param gameID  平台游戏id
     * @param appKey  平台appKey
     */
    public void init(Activity activity, String appId, String gameID, String appKey) {
        // The host probe starts before any argument is checked, so it runs even when init then
        // fails. A failed init leaves initReady false, so the callback does not call initSDKApi.
        HostHelper hostHelper = new HostHelper();
        hostHelper.startTurn(hostCallBack);
        // Each failed check reports onInit(false, ...) on the UI thread, but only if a callback is
        // registered. It then returns without writing anything to SDKModel.
        if (activity == null) {
            if (getCallback() != null) ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onInit(false, "参数错误：参数不能为null");
                }
            });
            return;
        }

        // sdkActivity is stored before the remaining checks, so it is set even when appId, gameID
        // or appKey turns out to be empty.
        sdkActivity = activity;
        SdkUtils.readApkComment(sdkActivity);
        if (TextUtils.isEmpty(appId)) {
            if (getCallback() != null) ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onInit(false, "参数错误：参数不能为null");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(gameID)) {
            if (getCallback() != null) ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onInit(false, "参数错误：参数不能为null");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            if (getCallback() != null) ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onInit(false, "参数错误：参数不能为null");
                }
            });
            return;
        }

        SDKModel.getInstance().appID = appId;
        SDKModel.getInstance().gameID = gameID;
        SDKModel.getInstance().appKey = appKey;

        // initReady has to be set before isDomainInit is read, so that a host callback arriving
        // later sees it and calls initSDKApi.
        initReady = true;
        if (isDomainInit) {
            L.d(Constant.REQUEST_URL);
            L.d(Constant.REQUEST_DOMAIN);
            // On this path initSDKApi runs on the caller's thread, unlike the callback path, which
            // moves it to an IO thread.
            initSDKApi();
        }

        // Authorisation is prepared whether or not initSDKApi has run yet.
        SySDKAuthHelper.get().readyAuth(activity);
    }

    SpeedDebugMenu mDebugMenu;
    SpeedFloatingMenu mFloatingMenu;

    /**
     * 显示调试模式悬浮窗
     */
    public void showDebugFloat() {

        // The view is created once and reused; later calls only make it visible again. If the
        // decor view is not a FrameLayout, the view is created but never attached, and the
        // visibility call at the end still runs.
        if (mDebugFloatView == null) {
            mDebugFloatView = new SpeedDebugFloatView(sdkActivity, null);

            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                if (dv != null) {
                    if (dv instanceof FrameLayout) {
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) dv).addView(mDebugFloatView, flp);

                        mDebugFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mDebugMenu == null) {
                                    // The menu's dismiss callback shows the float again. Hiding
                                    // the float before showing the menu keeps the two from being
                                    // visible at the same time.
                                    mDebugMenu = new SpeedDebugMenu(sdkActivity, dialog -> {
                                        if (mDebugFloatView != null)
                                            mDebugFloatView.setVisibility(View.VISIBLE);
                                    });
                                }
                                if (mDebugFloatView != null)
                                    mDebugFloatView.setVisibility(View.GONE);
                                mDebugMenu.show();
                            }

                        });
                    }
                }
            }

        }

        if (mDebugFloatView != null)
            mDebugFloatView.setVisibility(View.VISIBLE);
    }


    SpeedFloatView mSpeedFloatView = null;

    /**
     * 显示加速悬浮窗
     */
    public void showSpeedFloat() {
        // Uses the same create-once, attach and hide-while-menu pattern as showDebugFloat, but
        // with the speed menu.
        if (mSpeedFloatView == null) {
            mSpeedFloatView = new SpeedFloatView(sdkActivity, null);

            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                if (dv != null) {
                    if (dv instanceof FrameLayout) {
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) dv).addView(mSpeedFloatView, flp);

                        mSpeedFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFloatingMenu == null) {
                                    mFloatingMenu = new SpeedFloatingMenu(sdkActivity, dialog -> {
                                        if (mSpeedFloatView != null)
                                            mSpeedFloatView.setVisibility(View.VISIBLE);
                                    });
                                }
                                if (mSpeedFloatView != null)
                                    mSpeedFloatView.setVisibility(View.GONE);
                                mFloatingMenu.show();
                            }

                        });
                    }
                }
            }

        }

        if (mSpeedFloatView != null)
            mSpeedFloatView.setVisibility(View.VISIBLE);

    }

    private Yq277FloatView mGameFloatView = null;
    private Yq277FloatView mTrialFloatView = null;
    SpeedDebugFloatView mDebugFloatView = null;

    /**
     * 显示悬浮窗
     */
    public void showGameFloat() {
        // While the static isAddGameFloat flag is set, no view is created here. In that case, if
        // mGameFloatView is still null, the visibility call at the end does nothing.
        if (mGameFloatView == null && !Yq277FloatView.isAddGameFloat) {
            mGameFloatView = new Yq277FloatView(sdkActivity, null,true);

            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                if (dv != null) {
                    if (dv instanceof FrameLayout) {
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) dv).addView(mGameFloatView, flp);

                        mGameFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click is routed through the SY277SDK singleton, not through
                                // this instance.
                                SY277SDK.getInstance().goToUserCenter(sdkActivity);
                            }

                        });
                    }
                }
            }

        }

        if (mGameFloatView != null)
            mGameFloatView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showGameFloat, this ends without setting visibility, so the new view keeps whatever
     * visibility its constructor gives it.
     */
    private void showTrialFloat() {
        if (mTrialFloatView == null && !Yq277FloatView.isAddTrialFloat) {
            mTrialFloatView = new Yq277FloatView(sdkActivity, null,false);

            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                if (dv != null) {
                    if (dv instanceof FrameLayout) {
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) dv).addView(mTrialFloatView, flp);

                        mTrialFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SY277SDK.getInstance().goToTrialPage(sdkActivity);
                            }

                        });
                    }
                }
            }

        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideGameFloat() {
        // The view is only hidden and stays attached, so showGameFloat can show it again without
        // adding it a second time.
        if (mGameFloatView != null) mGameFloatView.setVisibility(View.GONE);
    }

    /**
     * Both preconditions, a completed init and a logged-in user, only log an error and return when
     * they fail.
     */
    public void goToUserCenter(Context context) {
        //判断初始化是否完成
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        //判断用户是否已经登陆
        SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
        if (userInfoBean == null) {
            L.e("您还未登录！");
            return;
        }
        String token = userInfoBean.getToken();
        String username = userInfoBean.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        // Converts milliseconds to whole seconds; for example, 1700000000123 becomes "1700000000".
        String time = System.currentTimeMillis()/1000 + "";
        // A TreeMap iterates in sorted key order (gameid, time, token, username), so encryptData
        // always receives the fields in the same order.
        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("token", token);
        mapSign.put("time", time);
        mapSign.put("username", username);
        mapSign.put("gameid", gameid);
        try {
            String data = OkHttpHelper.getInstance().encryptData(mapSign, "YOUR_SIGN_KEY");
            // The encrypted payload and the RSA-encrypted AES key are each Base64-encoded before
            // they are appended to the buoy URL as the data and access_token parameters.
            data = new String(Base64.encodeBase64(data.getBytes()));
            String access_token = RSAUtil.encryptByPublic(getAESKey(), RSAEncrypt.pub);
            access_token = new String(Base64.encodeBase64(access_token.getBytes()));
            String url = SDKModel.getInstance().getSDKInfo().getBuoy_url() + "&data=" + data + "&access_token=" + access_token;
            L.e("usercenter_url:" + url);
            H5WebActivity.goToWebActivity(context, url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("floatButton error :" + e.getMessage());
        }
    }

    @Override
    public void onLogin() {
        // Shows the game float every time. The debug float appears only on a debug machine.
        isPause = false;
        showGameFloat();
        if (DeviceHelper.isDebugMachine()) showDebugFloat();
        // The speed float needs both a successful speed-helper init and quick_speed equal to "1".
        // The trial float needs isTrial equal to 1 and a non-empty trial URL.
        if (YqSpeedHelper.hasInitOk && SDKModel.getInstance().getSDKInfo().getQuick_speed().equals("1")) {
            showSpeedFloat();
        }
        if (SDKModel.getInstance().getSDKInfo().getIsTrial() == 1 && !TextUtils.isEmpty(SDKModel.getInstance().getSDKInfo().getTrialUrl()))
            showTrialFloat();
        getUserCertification();
    }
    /**
     * Returns 1 only when the game float exists and is visible, and 2 otherwise, including when it
     * was never created.
     */
    public int isFloatShow() {
        if (mGameFloatView != null && mGameFloatView.getVisibility() == View.VISIBLE) {
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * SDK强制退出
     */
    public void exit(Activity activity, int screenOrientation) {
        // Without network the activity is finished and the process is killed before the init check
        // runs.
        if (!NetworkUtils.isAvailable(activity)) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        //判断初始化是否完成
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }

        // With close_url "CLOSE", gameID "12" and channel "5", the URL becomes
        // "CLOSE?gameid=12&tgid=5".
        String tgid = SDKModel.getInstance().channel;
        String gameid = SDKModel.getInstance().gameID;
        String url = SDKModel.getInstance().getSDKInfo().getClose_url()+"?gameid="+gameid+"&tgid="+tgid;
        L.e("exit_url:"+url);
        ExitWebActivity.goToWebActivity(activity, url,screenOrientation);
    }

}
