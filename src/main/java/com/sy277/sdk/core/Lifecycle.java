/*
 * Tracks the host game's application and activity lifecycle and enforces play-time and time-of-day
 * limits according to the user's identity-verification type. onActivityCreated stores the activity
 * and starts permission, device, third-party, cloud and account-discovery setup.
 * getUserCertification fetches the verification record, stores the limits in the SDKModel
 * singleton, starts a five-second timer, and closes or shows blocking dialogs. Each timer tick
 * adds five seconds of online time while the app is in the foreground and shows a dialog once
 * onlineTime reaches maxTime. Every 120 counted seconds it reports the total and rechecks the
 * restricted hours. All dialogs are built through sdkActivity.runOnUiThread, so they appear only
 * after onActivityCreated has stored an activity.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.third.ThirdSdkHelper;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.PermissionHelper;
import com.sy277.sdk.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Lifecycle extends SDKConst implements Fcm {
    /**
     * Set by onApplicationCreated and then handed to ThirdSdkHelper; null until that call.
     */
    public Application sdkApp;
    /**
     * Replaced on every onActivityCreated, so dialogs and the certification page always attach to
     * the most recently created activity.
     */
    public Activity sdkActivity;
    /**
     * dialog1 is the time-limit dialog for idCardType 1 and dialog2 is the restricted-hours
     * dialog; each is rebuilt on every show unless it is already showing.
     */
    private Dialog dialog1, dialog2;
    //限制时段的起止小时
    private int hourInDayStart = -1;
    /**
     * -1 means no range has been parsed yet; isInRangeTime returns false while either hour is
     * negative.
     */
    private int hourInDayEnd = -1;
    /**
     * Seconds counted since the last report; it is reset after reaching 120, which is 24 ticks of
     * 5 seconds.
     */
    private int smallCount = 0;
    /**
     * Set only by onPause when the whole app is in the background and cleared by onResume; ticks
     * skipped while it is true add no online time.
     */
    boolean isPause = false;
    /**
     * yyyyMMdd string from the previous report, used to detect a change of day.
     */
    private String lastDate = null;
    /**
     * True only when the server sends open_time_limit equal to 1.
     */
    private boolean isLimitTimeRange = false;
    private boolean isTimerStarted = false;

    /**
     * A null application is ignored, leaving sdkApp unchanged.
     */
    public void onApplicationCreated(Application _app) {

        if (_app == null) {
            return;
        }

        sdkApp = _app;
        ThirdSdkHelper.onAppCreated(sdkApp);
    }

    public void onTerminate() {

    }

    /**
     * 请求权限
     */
    private void requestPermissions(Activity activity) {
        if (activity == null) return;
        new PermissionHelper().requestPermissions(activity);
    }

    /**
     * Runs permissions, APK comment reading, device info, third-party SDKs, cloud setup and
     * account discovery in that order; readyAuth does its work only on the first call.
     */
    public void onActivityCreated(Activity _activity) {
        if (_activity == null) {
            return;
        }
        sdkActivity = _activity;

        requestPermissions(sdkActivity);

        SdkUtils.readApkComment(sdkActivity);
        //初始化硬件信息
        DeviceHelper.init();
        //初始化第三方sdk
        ThirdSdkHelper.onActivityCreated(sdkActivity);

        CloudSdkHelper.init(_activity);
        SySDKAuthHelper.get().readyAuth(_activity);
        Log.e("SY277", "channel is " + SDKModel.getInstance().channel);
    }

    @Override
    public void onResume(Activity activity) {
        isPause = false;
    }

    @Override
    public void onPause(Activity activity) {

        // Only the app as a whole going to the background pauses counting, so moving between the
        // game's own activities keeps the timer running.
        if (AppsUtils.isAppBackground(activity.getApplicationContext())) {
            L.e("SDK : app 后台");
            //app在后台运行
            isPause = true;
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onLogin() {

    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Posts username, token and gameid, and sends nothing when no user info exists. Only an "ok"
     * reply with a data object changes state; empty replies, other states and JSON errors leave
     * the limits and the timer untouched.
     */
    public void getUserCertification() {
        SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
        if (userInfoBean == null) return;
        String username = userInfoBean.getUsername();
        String token = userInfoBean.getToken();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", username);
        map.put("token", token);
        map.put("gameid", SDKModel.getInstance().gameID);
        OkHttpHelper.getInstance().doPost(Constant.GET_USER_CERTIFICATION, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mJo = new JSONObject(result);
                        String state = mJo.optString("state");
                        if ("ok".equals(state)) {
                            JSONObject data = mJo.optJSONObject("data");
                            if (data != null) {
                                int onlineTime = 0;
                                JSONObject info = data.optJSONObject("info");
                                // A missing info object counts as zero seconds already played.
                                if (info != null) onlineTime = info.optInt("online_duration", 0);
                                int maxTime = data.optInt("max_time", 0);
                                int id = data.optInt("is_check_idcard", 0);
                                int openLimitTime = data.optInt("open_time_limit", 0);
                                isLimitTimeRange = openLimitTime == 1;
                                // "22-8" is used when the server omits the range.
                                String betweenTime = data.optString("between_time", "22-8");
                                getRangeTime(betweenTime);
                                if (mGTC != null) {
                                    mGTC.onUserIdCardType(id);
                                }
                                String description = data.optString("description", "");
                                String description2 = data.optString("description_2", "");
                                // Runs after getRangeTime so the freshly parsed hours are stored;
                                // if between_time fails to parse, the previous values (or -1) are
                                // stored instead.
                                SDKModel.getInstance().setIdInfo(id, maxTime, onlineTime, description, description2, hourInDayStart, hourInDayEnd);
                                // Starts the timer only after setIdInfo, because the first tick
                                // runs immediately and reads maxTime and onlineTime from SDKModel.
                                initTimeDown();
                                // A type of 2 or more lifts every restriction, so all three
                                // dialogs are closed.
                                if (id >= 2) {
                                    if (dialog != null) {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    }
                                    if (dialog1 != null) {
                                        if (dialog1.isShowing())
                                            dialog1.dismiss();
                                    }
                                    if (dialog2 != null) {
                                        if (dialog2.isShowing())
                                            dialog2.dismiss();
                                    }
                                }

                                // With "22-8", a check at 23:00 or 07:00 Shanghai time shows
                                // dialog2 for an unverified user, while a check at 12:00 does not.
                                if (isLimitTimeRange && id < 2) {
                                    if (isInRangeTime() && sdkActivity != null) {
                                        sdkActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showDialog2();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断当前时间是否在指定时间段
     */
    private boolean isInRangeTime() {
        // Hours are read in Asia/Shanghai whatever the device zone. setDefault also changes the
        // process-wide default zone, which formatTime later uses. When start equals end, for
        // example "5-5", the second branch is true at every hour.
        if (hourInDayEnd < 0) return false;
        if (hourInDayStart < 0) return false;
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(zone);
        Calendar instance = Calendar.getInstance(zone, Locale.CHINA);
        instance.setTime(new Date());
        int nowH = instance.get(Calendar.HOUR_OF_DAY);
        // 22-8 wraps past midnight; 1-5 lies within one day
        return hourInDayStart < hourInDayEnd ? nowH >= hourInDayStart && nowH < hourInDayEnd
                : nowH >= hourInDayStart || nowH < hourInDayEnd;
    }


    /**
     * "18-6" sets 18 and 6; empty input or input without "-" changes nothing. Errors are caught
     * after partial assignment: "1-" sets the start to 1, then throws on the missing second part
     * and keeps the old end.
     */
    private void getRangeTime(String str) {
        try {
            if (TextUtils.isEmpty(str)) return;
            if (str.contains("-")) {
                String[] ts = str.split("-");
                hourInDayStart = Integer.parseInt(ts[0]);
                hourInDayEnd = Integer.parseInt(ts[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One background timer thread runs the task, which is why every UI change inside it goes
     * through runOnUiThread.
     */
    private final Timer timer = new Timer();
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isPause) return;
            // The check runs before the increment. With maxTime 3600 and onlineTime 3595, this
            // tick raises onlineTime to 3600 and the next tick shows the dialog. A maxTime of 0
            // shows it on the first tick. Counting continues afterwards, and the show methods skip
            // a dialog that is already showing.
            if (SDKModel.getInstance().onlineTime >= SDKModel.getInstance().maxTime) {
                showCertificationDialog();
            }
            smallCount += 5;
            SDKModel.getInstance().onlineTime += 5;
            if (mGTC != null) {
                mGTC.onTimeUpdate(SDKModel.getInstance().onlineTime);
            }

            // Reached every 120 counted seconds, which are 24 unpaused ticks.
            if (smallCount >= 2 * 60) {
                smallCount = 0;
                String s = formatTime();
                // The first report only records the day. A later report on a new day resets
                // onlineTime to 120, crediting just the interval that has passed since the last
                // report.
                if (lastDate == null) {
                    lastDate = s;
                } else if (!lastDate.equals(s)) {
                    SDKModel.getInstance().onlineTime = 2 * 60;
                    lastDate = s;
                }
                // Rechecked every report interval, so dialog2 appears when restricted hours begin
                // and is closed when they end, for unverified users only.
                if (isLimitTimeRange && SDKModel.getInstance().idCardType < 2) {
                    if (isInRangeTime()) {
                        if (sdkActivity != null) {
                            sdkActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog2();
                                }
                            });
                        }
                    } else {
                        if (sdkActivity != null) {
                            sdkActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog2 != null && dialog2.isShowing()) {
                                        dialog2.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }

                // Reports the running total after any day reset has been applied.
                updateUserGameTime(SDKModel.getInstance().onlineTime);
            }
        }
    };

    /**
     * Posts the total in seconds as text. mGTC.onSend receives true only for state "ok"; empty
     * replies and unparsable JSON produce no callback.
     */
    public void updateUserGameTime(int time) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", SDKModel.getInstance().getUserInfo().getUsername());
        map.put("token", SDKModel.getInstance().getUserInfo().getToken());
        map.put("gameid", SDKModel.getInstance().gameID);
        map.put("online_duration", "" + time);
        OkHttpHelper.getInstance().doPost(Constant.UPDATE_USER_GAME_ONLINE, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mJo = new JSONObject(result);
                        String state = mJo.optString("state");
                        if (mGTC != null) {
                            mGTC.onSend("ok".equals(state));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Signs and encrypts the user parameters with encryptPayData, Base64-encodes the result,
     * RSA-encrypts getAESKey() with the public key and Base64-encodes that too. Both values go
     * into the certification page URL opened in H5WebActivity. Any exception is printed and no
     * page opens.
     */
    public void jump2Certification() {
        SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
        if (userInfoBean == null) return;
        String username = userInfoBean.getUsername();
        String token = userInfoBean.getToken();
        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("token", token);
        mapSign.put("username", username);
        mapSign.put("gameid", SDKModel.getInstance().gameID);
        try {
            String data = OkHttpHelper.getInstance().encryptPayData(mapSign, "YOUR_PAY_DATA_KEY");
            data = new String(Base64.encodeBase64(data.getBytes()));
            String access_token = RSAUtil.encryptByPublic(getAESKey(), RSAEncrypt.pub);
            access_token = new String(Base64.encodeBase64(access_token.getBytes()));
            String url = Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE + "?data=" + data + "&access_token=" + access_token;
            H5WebActivity.goToWebActivity(sdkActivity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间格式化
     *
     * @return 20201124
     */
    private String formatTime() {
        // A new formatter on each call; it formats in the default time zone, which isInRangeTime
        // may have changed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Set when the user taps the certify button in dialog 0, so that resume refetches the
     * verification status once on return.
     */
    private boolean has2Cert = false;

    /**
     * The time-limit dialog for users whose idCardType is neither 1 nor 2 or more, for example 0.
     */
    private Dialog dialog = null;

    /**
     * The type is checked here and again inside the show methods, because it can change before the
     * posted runnable runs on the UI thread.
     */
    private void showCertificationDialog() {

        if (SDKModel.getInstance().idCardType >= 2) return;
        if (sdkActivity == null) {
            return;
        }
        sdkActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SDKModel.getInstance().idCardType == 1) {
                    showDialog1();
                } else {
                    showDialog0();
                }
            }
        });
    }

    /**
     * Only the same activity that opened the certification page triggers the refetch, and the flag
     * is cleared so later resumes do not repeat it.
     */
    public void resume(Activity activity) {
        if (has2Cert && activity == sdkActivity) {
            getUserCertification();
            has2Cert = false;
        }
    }

    private void showDialog0() {


        // Skipping when the dialog is already showing keeps repeated ticks from stacking copies.
        if (SDKModel.getInstance().idCardType >= 2) return;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(sdkActivity);
        int rid = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification0");
        dialog.setContentView(rid);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = dialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description;
        if (des.contains("。")) {
            String[] arr = des.split("。");
            if (arr.length == 2 && TextUtils.isEmpty(arr[1])) {
                tvContent.setText(des);
            } else {
                int color = Color.parseColor("#FE4066");
                ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                SpannableString ss = new SpannableString(des);
                // Text after the first "。" is coloured. For "ab。cd", arr[0] is "ab", so the span
                // runs from index 3 to the end and covers "cd".
                ss.setSpan(fcs, arr[0].length() + 1, des.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(ss);
            }
        } else {
            tvContent.setText(des);
        }
        TextView tvExit = dialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        TextView tvCertification = dialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvCertification"));
        tvCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                has2Cert = true;
                jump2Certification();
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit dismisses the dialog, finishes the activity and ends the process; the
                // dialog cannot be cancelled, so the user has no other way out.
                dialog.dismiss();
                sdkActivity.finish();
                System.exit(0);
            }
        });
        // Back presses and outside touches cannot dismiss it, leaving the buttons as the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Uses the same description colouring as dialog 0, but this layout wires only an exit button,
     * so there is no certify path here.
     */
    private void showDialog1() {
        if (SDKModel.getInstance().idCardType >= 2) return;
        if (dialog1 != null && dialog1.isShowing()) {
            return;
        }
        dialog1 = new Dialog(sdkActivity);
        int rid = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification1");
        dialog1.setContentView(rid);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = dialog1.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description;
        if (des.contains("。")) {
            String[] arr = des.split("。");
            if (arr.length == 2 && TextUtils.isEmpty(arr[1])) {
                tvContent.setText(des);
            } else {
                int color = Color.parseColor("#FE4066");
                ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                SpannableString ss = new SpannableString(des);
                ss.setSpan(fcs, arr[0].length() + 1, des.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(ss);
            }
        } else {
            tvContent.setText(des);
        }
        TextView tvExit = dialog1.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                sdkActivity.finish();
                System.exit(0);
            }
        });
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
    }

    /**
     * Reuses the dialog 1 layout but shows description2 as plain text, without colouring.
     */
    private void showDialog2() {
        Log.e("277sy", "showDialog2()");
        if (SDKModel.getInstance().idCardType >= 2) return;
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }
        dialog2 = new Dialog(sdkActivity);
        int rid = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification1");
        dialog2.setContentView(rid);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = dialog2.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description2;
        tvContent.setText(des);
        TextView tvExit = dialog2.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                sdkActivity.finish();
                System.exit(0);
            }
        });
        dialog2.setCancelable(false);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();

        Log.e("277sy", "showDialog2() - show()");
    }

    private void initTimeDown() {
        //同一个TimerTask只能调度一次
        if (isTimerStarted) return;
        isTimerStarted = true;
        // Zero delay makes the first tick run at once, then every 5000 ms.
        timer.schedule(task, 0, 5000);
    }

    /**
     * Receives the verification type, each tick's total and each report result; onTimeUpdate is
     * called on the timer thread.
     */
    private SY277GameTimeCallback mGTC = null;

    /**
     * A null argument is ignored, so a callback that has been registered cannot be cleared this
     * way.
     */
    public void registerGameTimeCallback(SY277GameTimeCallback gtc) {
        if (gtc != null) {
            mGTC = gtc;
        }
    }

}
