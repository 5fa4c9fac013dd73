/*
 * Drives the SDK the way a game would: it forwards its own lifecycle and activity results to the
 * SY277SDK singleton, registers callbacks that print what the SDK reports, and starts
 * initialization with the appId, gameId and appKey extras from its launch intent. Login is chained
 * off a successful onInit instead of being called directly, because login returns early until the
 * SDK model marks itself initialized.
 */
package com.sy277.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sy277.sdk.callback.SDKCallback;
import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;

/**
 * The demo game: does what a game does with the SDK and prints what the SDK reports.
 * Its ids come from the launch intent.
 */
public class DemoGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SY277SDK sdk = SY277SDK.getInstance();
        sdk.onApplicationCreated(getApplication());
        sdk.onActivityCreated(this);
        // HttpCore skips onInit and onLogin reports while no callback is set, so this is
        // registered before init is called.
        sdk.setCallback(new SDKCallback() {
            @Override
            public void onInit(boolean success, String msg) {
                // The game name is read only on success, since the SDK info is stored only by a
                // successful init.
                System.out.println("game: onInit(" + success + ", " + msg + ")"
                        + (success ? " game: " + SDKModel.getInstance().getSDKInfo().getGamename() : ""));
                if (success) sdk.login(DemoGameActivity.this);
            }

            @Override
            public void onLogin(boolean success, String msg) {
                System.out.println("game: onLogin(" + success + ", " + msg + ")");
            }
        });
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            @Override
            public void onUserIdCardType(int type) {
                System.out.println("game: onUserIdCardType(" + type + ")");
            }

            @Override
            public void onTimeUpdate(int onlineTime) {
                System.out.println("game: onTimeUpdate(" + onlineTime + ")");
            }

            @Override
            public void onSend(boolean success) {
                System.out.println("game: onSend(" + success + ")");
            }
        });
        // A missing extra gives a null id, which is passed to init unchanged.
        Intent intent = getIntent();
        sdk.init(this, intent.getStringExtra("appId"), intent.getStringExtra("gameId"), intent.getStringExtra("appKey"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SY277SDK.getInstance().onResume(this);
        SY277SDK.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SY277SDK.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK's onActivityResult is where REQUEST_AUTH login results are handled, so without
        // this call that kind of login would never be reported.
        SY277SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
