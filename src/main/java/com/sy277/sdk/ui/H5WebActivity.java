/*
 * Opens platform pages such as login in a full-screen WebView and relays the login page's result
 * to the SDK. Callers start it through goToWebActivity with a URL and an orientation, and onCreate
 * applies that orientation, enables JavaScript and DOM storage, and exposes a bridge as
 * window.yqsdk. When the page calls onLogin, the JSON goes to SY277SDK.onLoginResult on the UI
 * thread, and the page closes only if that login succeeded; on failure it stays open.
 */
package com.sy277.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.utils.L;

/**
 * 网页：登录、用户中心、实名认证与试玩页面。登录页通过 window.yqsdk.onLogin(json) 交回登录结果
 */
public class H5WebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ORIENTATION = "orientation";

    public static void goToWebActivity(Context context, String url, int orientation) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 使用游戏当前的屏幕方向
     */
    public static void goToWebActivity(Activity activity, String url) {
        // Copies the game's requested orientation, so a landscape game opens the page in
        // landscape.
        goToWebActivity(activity, url, activity.getRequestedOrientation());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "yqsdk");
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        L.d("web : " + url);
        webView.loadUrl(url);
    }

    public class JsBridge {
        /**
         * 登录页交回服务器的登录结果，成功后关闭页面
         */
        @JavascriptInterface
        public void onLogin(final String json) {
            // Bridge calls arrive off the UI thread; posting keeps onLoginResult, and the game's
            // onLogin callback it triggers, on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SY277SDK.getInstance().onLoginResult(json)) finish();
                }
            });
        }
    }
}
