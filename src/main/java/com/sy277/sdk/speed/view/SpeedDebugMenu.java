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
import android.widget.Button;
import android.widget.CheckBox;

import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

/**
 * 调试信息菜单
 */
public class SpeedDebugMenu {
    private final static String TAG = SpeedDebugMenu.class.getSimpleName();
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;

    private int MAX = 20;

    public SpeedDebugMenu(Activity context, DialogInterface.OnDismissListener dismissListener) {
        mActivity = context;
        int layoutId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_debug_dialog");
        View root = LayoutInflater.from(mActivity).inflate(layoutId, null, false);

        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(dismissListener);
        mAlertDialog.show();
        mAlertDialog.setContentView(root);
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = SizeUtils.dp2px(mActivity, 280);
        lp.height = SizeUtils.dp2px(mActivity, 260);
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(root);
        Log.e("SY277","speed float debug dialog ok");
    }

    private void initViews(View root) {
        CheckBox cbTime = root.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_time"));
        CheckBox cbClock = root.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_clock"));
        Button btnApply = root.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_btn_apply"));
        if (btnApply != null) {
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SpeedBean bean = new SpeedBean();
                        bean.setEngine(true);
                        if(cbTime!=null)
                        bean.setTime(cbTime.isChecked());
                        if(cbClock!=null)
                        bean.setClock(cbClock.isChecked());
                        YqSpeedHelper.debugInit(mActivity, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected Context getContext() {
        return mActivity;
    }

    public void show() {
        mAlertDialog.show();
    }
}
