/*
 * Builds and immediately shows a centred dialog that controls the speed state held in static
 * fields of YqSpeedHelper. Speeds 1 to MAX map to progress bar values 0 to MAX-1. The bar, the
 * minus and plus buttons and the start/stop button all write mSpeed, call applySpeedChange only
 * while mIsPlaying is set, and refresh the "X" label. The toggle applies 1 when stopping or the
 * stored speed when starting, flips the flag and calls doAnalytics. show() reopens the same dialog
 * with the same views.
 */
package com.sy277.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

public class SpeedFloatingMenu {
    private static final String TAG = SpeedFloatingMenu.class.getSimpleName();
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;
    /**
     * The highest selectable speed; the bar's max is MAX-1, so progress 19 means X20.
     */
    private int MAX = 20;

    public SpeedFloatingMenu(Activity context, DialogInterface.OnDismissListener dismissListener) {
        mActivity = context;
        int layoutId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_dialog");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Returning false leaves every key, including back, to the dialog's default handling.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(dismissListener);
        // The content view and window attributes are set after show(), because AlertDialog
        // installs its own layout when first shown.
        mAlertDialog.show();

        mAlertDialog.setContentView(view);
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        // Width comes from the shorter screen side minus 12dp, so it is the same in both
        // orientations; for example, 1080×2340 at density 3 gives 1044.
        int w = Math.min(SizeUtils.getScreenWidth(mActivity), SizeUtils.getScreenHeight(mActivity));
        params.width = w - SizeUtils.dp2px(mActivity, 12f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);

        initViews(view);

        Log.e("SY277", "speed float dialog ok");
    }

    private void initViews(View view) {
        // This snapshot only sets the initial icon and text; the listeners below read the live
        // static field.
        boolean mIsPlaying = YqSpeedHelper.mIsPlaying;

        SpeedTouchedProgressBar vSeek = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_seekbar"));
        vSeek.setMax(MAX - 1);
        // Speed 5, for example, shows as progress 4.
        vSeek.setProgress(YqSpeedHelper.mSpeed - 1);

        TextView tvSpeed = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_speed"));
        tvSpeed.setText("X" + YqSpeedHelper.mSpeed);

        vSeek.setListener(new SpeedTouchedProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChange(int progress) {
                try {
                    // Progress 0 to 19 becomes speed 1 to 20.
                    YqSpeedHelper.mSpeed = progress + 1;
                    if (YqSpeedHelper.mIsPlaying) {
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    }
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        View vDown = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_action_down"));
        vDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The minus button stops at 1, and the plus button stops at MAX.
                    if (YqSpeedHelper.mSpeed > 1)
                        YqSpeedHelper.mSpeed--;
                    if (YqSpeedHelper.mIsPlaying) {
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    }
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                    // setProgress only redraws and does not notify the bar's listener, so the
                    // speed is not applied twice.
                    vSeek.setProgress(YqSpeedHelper.mSpeed - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        View vUp = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_action_up"));
        vUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (YqSpeedHelper.mSpeed < MAX)
                        YqSpeedHelper.mSpeed++;
                    if (YqSpeedHelper.mIsPlaying) {
                        YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                    }
                    tvSpeed.setText("X" + YqSpeedHelper.mSpeed);
                    vSeek.setProgress(YqSpeedHelper.mSpeed - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        int pause = MResource.getResourceId(mActivity, "drawable", "yqsdk_speed_action_pause");
        int play = MResource.getResourceId(mActivity, "drawable", "yqsdk_speed_action_play");

        View action = view.findViewById(
                MResource.getResourceId(mActivity, "id", "yqsdk_id_action"));
        ImageView ivAction = view.findViewById(
                MResource.getResourceId(mActivity, "id", "yqsdk_id_icon_action"));
        TextView tvAction = view.findViewById(
                MResource.getResourceId(mActivity, "id", "yqsdk_id_text_action"));
        ivAction.setImageResource(mIsPlaying ? pause : play);
        tvAction.setText(mIsPlaying ? "停止加速" : "开启加速");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The speed is applied before the flag flips, so the old state decides between
                    // 1, which stops the speed-up, and the stored speed.
                    YqSpeedHelper.applySpeedChange(YqSpeedHelper.mIsPlaying ? 1 : YqSpeedHelper.mSpeed);

                    YqSpeedHelper.mIsPlaying = !YqSpeedHelper.mIsPlaying;
                    SY277SDK.getInstance().doAnalytics();

                    ivAction.setImageResource(YqSpeedHelper.mIsPlaying ? pause : play);
                    tvAction.setText(YqSpeedHelper.mIsPlaying ? "停止加速" : "开启加速");
                    tvSpeed.setText("X"+YqSpeedHelper.mSpeed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    protected Context getContext() {
        return mActivity;
    }

    /**
     * Reshows the same dialog, whose controls keep whatever they showed when it was dismissed.
     */
    public void show() {
        mAlertDialog.show();
    }
}
