package com.sy277.sdk.speed;

import android.app.Activity;
import android.app.Dialog;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.speed.style.CustomDialogUIInterface;

public class YqSpeedHelper {
    public static Dialog mCacheDialog;

    public static int mSpeed = 1;
    public static boolean mIsPlaying = false;

    private static SpeedBean mSpeedBean = null;

    private static float speedRate = 1f;

    private static final String[] LIBRARIES = {"SpeedHook","speed"};
    public static native int hookInit(String nativeLibraryDir, boolean clock, boolean time);

    private static native void hookSpeed(float speed);

    private static CustomDialogUIInterface mMenuStyleCallback;

    public static boolean hasInitOk = false;

    public static void init(Activity context, SpeedBean bean) {
        mSpeedBean = bean;
        if (mSpeedBean == null)
            return;
        if (!mSpeedBean.engine && !mSpeedBean.clock && !mSpeedBean.time) {
            return;
        }
        synchronized (YqSpeedHelper.class) {
            if (hasInitOk){
                return;
            }
            try {
                for (String s : LIBRARIES) {
                    try {
                        System.loadLibrary(s);
                    }catch (Exception | UnsatisfiedLinkError e){
                        e.printStackTrace();
                    }
                }
                hookInit(context.getApplicationInfo().nativeLibraryDir,mSpeedBean.clock,mSpeedBean.time);
                float rate = SDKModel.getInstance().getSDKInfo().speedRate;
                if(rate>0&&rate<1){
                    speedRate = rate;
                }
                hasInitOk = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDialogCustomUI(CustomDialogUIInterface menuStyleCallback) {
        mMenuStyleCallback = menuStyleCallback;
    }

    public static CustomDialogUIInterface getDialogCustomUI() {
        return mMenuStyleCallback;
    }

    public static void applySpeedChange(int speed) {
        if(speed==1){
            hookSpeed(1);
        }else{
            float curSpeed = speed * speedRate;
            if(curSpeed>20){
                hookSpeed(20);
            }else if(curSpeed<1){
                hookSpeed(1);
            }else{
                hookSpeed(curSpeed);
            }
        }
    }

    //debug
    public static void debugInit(Activity c, SpeedBean bean) {
        if (!hasInitOk) {
            init(c, bean);
            if(hasInitOk){
                SY277SDK.getInstance().showSpeedFloat();
            }
        }
    }
}
